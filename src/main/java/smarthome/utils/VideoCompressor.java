/*
 * Re-encodes a video file to H.264 at 20 frames per second by building an ffmpeg-style argument
 * string and submitting it through f.b. compressVideo first calls probeMedia for the stream list,
 * size, duration and HDR flag, then computeOutputSize for the target size, and routes the
 * session's finish, log and progress events into CompressCallback. The useHardware flag picks the
 * mediacodec command or the libx264 one. When a hardware run does not end in state t.b, a fresh
 * instance with the flag off repeats the whole call with the same callback. HDR input gets a
 * tone-mapping filter chain to BT.709.
 */
package smarthome.utils;

import android.text.TextUtils;

import com.arthenica.ffmpegkit.f;
import com.arthenica.ffmpegkit.g;
import com.arthenica.ffmpegkit.i;
import com.arthenica.ffmpegkit.k;
import com.arthenica.ffmpegkit.n;
import com.arthenica.ffmpegkit.t;
import com.arthenica.ffmpegkit.v;
import com.arthenica.ffmpegkit.w;
import com.arthenica.ffmpegkit.y;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoCompressor {


    /**
     * Tag for every Timber message from this class, including the one in the catch of
     * compressVideo.
     */
    private String logTag = "VideoCompress";

    /**
     * Events for one compression: onStart comes just before submission, onLog and onProgress while
     * it runs, then onFinished or onError. The boolean in onError and onFinished reports which
     * encoder path ran, so after a fallback it is false.
     */
    public interface CompressCallback {


        void onError(Exception e, boolean useHardware);

        void onProgress(double progress);

        void onLog(k log);

        void onStart(String cmd, JSONArray streams);

        void onFinished(int width, int height, boolean useHardware);
    }

    /**
     * True by default, so a new instance tries the mediacodec command first; only the fallback
     * instance in onSessionFinished sets it false.
     */
    private boolean useHardware = true;

    /**
     * computeOutputSize is the [width, height] list built before the run and is reported to
     * onFinished as is; inputPath and outputPath are kept only so the fallback can repeat the same
     * job.
     */
    private void onSessionFinished(CompressCallback callback, List computeOutputSize, String inputPath, String outputPath, g session) {
        logMessage("apply return");
        v returnCode = session.n();
        t state = session.m();
        if (callback != null) {
            if (state.a() == t.b) {
                callback.onFinished((Integer) computeOutputSize.get(0), (Integer) computeOutputSize.get(1), useHardware);
            } else {
                // Hardware encoding failed: retry once with the software encoder
                if (useHardware) {
                    // A new instance is used rather than flipping this one's flag, so the
                    // fallback's own failure reaches onError with false and no further retry
                    // follows.
                    VideoCompressor videoCompressor = new VideoCompressor();
                    videoCompressor.useHardware = false;
                    videoCompressor.compressVideo(inputPath, outputPath, callback);
                } else {
                    callback.onError(new Exception("error code:" + state.a()), useHardware);
                }
            }
        }
        logMessage(String.format("FFmpeg process exited with state: %s and code: %s exception:%s", returnCode, state, session.j()));
    }

    private void onSessionLog(CompressCallback callback, k log) {
        callback.onLog(log);
        logMessage("apply log:" + log.toString());
    }

    /**
     * The value from s.a() is divided by duration times 1000 and capped at 1.0, so callers never
     * see more than complete.
     */
    private void onSessionProgress(MediaInfo mediaInfo, CompressCallback callback, w s) {
        double progress = s.a() / (mediaInfo.duration * 1000L);
        logMessage("apply progress:" + progress + ",progress time:" + s.a() + ",total:" + mediaInfo.duration * 1000);
        if (progress > 1.0) {
            progress = 1.0;
        }
        callback.onProgress(progress);
    }

    private void logMessage(String text) {
        timber.log.Timber.tag(this.logTag).i(text);
    }

    /**
     * Results arrive later through the callback from f.b. An exception before the session starts
     * is logged and passed to onError.
     */
    public void compressVideo(String inputPath, String outputPath, CompressCallback callback) {
        try {

            // If probeMedia finds no video stream, width and height stay 0; in computeOutputSize 0
            // divided by 0f is NaN, so both ratio tests fail, the minimum is 0, the ratio is 1 and
            // the output size is 0x0.
            MediaInfo mediaInfo = probeMedia(inputPath);
            List computeOutputSize = computeOutputSize(mediaInfo.width, mediaInfo.height);
            File file = new File(outputPath);
            // Any existing file at outputPath is deleted before the new one is written.
            if (file.exists()) {
                file.delete();
            }
            String videoFilter;
            String cmd;
            // HDR sources (a BT.2020 color space) go through zscale to linear light, are
            // tone-mapped with hable, converted to BT.709 TV range and then to yuv420p; this path
            // uses 2000k instead of 3000k.
            if (mediaInfo.isHdr) {
                videoFilter = "-vf scale=" + computeOutputSize.get(0) + ":" + computeOutputSize.get(1) +
                        ",zscale=t=linear:npl=100,format=gbrpf32le,zscale=p=bt709,tonemap=tonemap=hable:desat=0," +
                        "zscale=t=bt709:m=bt709:r=tv,format=yuv420p";
                cmd = String.format(
                        "-hwaccel mediacodec -i \"%s\" -c:v h264_mediacodec " + videoFilter + " -b:v 2000k -r 20 -g 15 \"%s\"",
                        inputPath, outputPath);
            } else {
                videoFilter = "-vf scale=" + computeOutputSize.get(0) + ":" + computeOutputSize.get(1) + ",format=yuv420p";
                cmd = String.format(
                        "-hwaccel mediacodec -i \"%s\" -c:v h264_mediacodec " + videoFilter +
                                " -colorspace bt709 -color_primaries bt709 -color_trc bt709 -b:v 3000k " +
                                " -r 20 -g 15 \"%s\"",
                        inputPath, outputPath);
            }
            // The software command drops -hwaccel and swaps h264_mediacodec for libx264 but reuses
            // videoFilter, so HDR input is still tone-mapped; it always carries the BT.709 tags
            // and 3000k.
            if (!useHardware) {
                cmd = String.format(
                        "-i \"%s\" -c:v libx264 " + videoFilter +
                                " -colorspace bt709 -color_primaries bt709 -color_trc bt709 -b:v 3000k -r 20 -g 15 \"%s\"",
                        inputPath, outputPath);

            }
            logMessage("videoCompress cmd:" + cmd);
            // onStart receives the final command and the probed stream JSON before the session is
            // submitted.
            callback.onStart(cmd, mediaInfo.streams);
            f.b(cmd, session -> VideoCompressor.this.onSessionFinished(callback, computeOutputSize, inputPath, outputPath, session),
                    log -> VideoCompressor.this.onSessionLog(callback, log),
                    s -> VideoCompressor.this.onSessionProgress(mediaInfo, callback, s));
        } catch (Exception e) {
            timber.log.Timber.tag(this.logTag).i("videoHardDeEncode exception:" + e.getMessage());
            if (callback != null) {
                callback.onError(e, useHardware);
            }
        }
    }

    /**
     * 计算输出尺寸
     *
     * @param videoWidth  视频宽
     * @param videoHeight 视频高
     */
    public List computeOutputSize(long videoWidth, long videoHeight) {
        // Returns [width, height] as Integers. Exact 16:9 either way gives 1280x720 or 720x1280,
        // e.g. 1920x1080 gives 1280x720. The float comparison is exact, so near-16:9 sizes take
        // the general path. There a shorter side above 720 is scaled to 720, e.g. 1440x1080 gives
        // 960x720. A shorter side of 720 or less keeps its size, e.g. 640x480 stays 640x480.
        List size = new ArrayList<>();
        if (videoWidth / (float) videoHeight == (16f / 9f)) {
            size.add(1280);
            size.add(720);
        } else if (videoHeight / (float) videoWidth == (16f / 9f)) {
            size.add(720);
            size.add(1280);
        } else {
            // General path: the shorter side is the scaling reference and intValue truncates, so
            // 1000x1500 gives ratio 0.72 and 720x1080.
            long minWidth = Math.min(videoWidth, videoHeight);
            if (minWidth > 720) {
                float ratio = 720 / (float) minWidth;
                size.add(Float.valueOf(videoWidth * ratio).intValue());
                size.add(Float.valueOf(videoHeight * ratio).intValue());
            } else {
                float ratio = 1f;
                size.add(Float.valueOf(videoWidth * ratio).intValue());
                size.add(Float.valueOf(videoHeight * ratio).intValue());
            }
        }
        int w = (int) size.get(0);
        int h = (int) size.get(1);
        size.clear();
        // Encoders require even dimensions
        if (w % 2 != 0) {
            w += 1;
        }
        if (h % 2 != 0) {
            h += 1;
        }
        // Odd sizes are bumped up, not down: 721x481 has a shorter side of at most 720, keeps its
        // size, and leaves as 722x482.
        size.add(w);
        size.add(h);
        return size;
    }

    public MediaInfo probeMedia(String inputPath) {
        // i.b(inputPath).v() supplies the stream list; each stream's a() JSON is appended to the
        // streams array whatever its type.
        n information = i.b(inputPath).v();
        JSONArray jsonArray = new JSONArray();
        long width = 0, height = 0, duration = 0;
        List<y> streams = information.c();
        boolean hdr = false;
        // Holds boxed 90 and 270, so contains() on an int autoboxes and matches by value.
        List rotateValue = new ArrayList<>();
        rotateValue.add(90);
        rotateValue.add(270);
        for (y stream : streams) {
            jsonArray.put(stream.a());
            // Only streams whose g() is "video" set size, duration and HDR. If several exist, the
            // last one's values win, while hdr stays true once any has a color space containing
            // "2020".
            if (stream.g().equals("video")) {
                String colorSpace = stream.e("color_space");
                if (!TextUtils.isEmpty(colorSpace) && colorSpace.contains("2020")) {
                    hdr = true;
                }
                JSONObject tagsObj = stream.f();
                try {
                    duration = stream.c("duration");
                    int rotate = 0;
                    // Both rotation sources use absolute values, so -90 counts as 90; only the
                    // first side-data entry of type Display Matrix is read.
                    int tagRotate = Math.abs(tagsObj.optInt("rotate"));
                    JSONArray sideDataArray = stream.a().optJSONArray("side_data_list");
                    if (sideDataArray != null) {
                        for (int j = 0; j < sideDataArray.length(); j++) {
                            String side_data_type = sideDataArray.optJSONObject(j).optString("side_data_type");
                            if ("Display Matrix".equals(side_data_type)) {
                                rotate = sideDataArray.optJSONObject(j).optInt("rotation");
                                rotate = Math.abs(rotate);
                                break;
                            }
                        }
                        // Rotated by 90 or 270 degrees: swap width and height
                        if (rotateValue.contains(tagRotate) || rotateValue.contains(rotate)) {
                            width = stream.b();
                            height = stream.h();
                        } else {
                            width = stream.h();
                            height = stream.b();
                        }
                    } else {
                        // Without side_data_list the rotate tag is not consulted, so h() and b()
                        // are taken unswapped.
                        width = stream.h();
                        height = stream.b();
                    }
                } catch (Exception e) {
                    logMessage("transformVideo: exception:" +
                            "" + e.getMessage());
                }
            }
        }
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.streams = jsonArray;
        mediaInfo.width = width;
        mediaInfo.height = height;
        mediaInfo.duration = duration;
        mediaInfo.isHdr = hdr;
        return mediaInfo;
    }

    /**
     * Probe result passed from probeMedia to compressVideo; duration is in whatever unit
     * stream.c("duration") returns, and onSessionProgress multiplies it by 1000.
     */
    public static class MediaInfo {
        public JSONArray streams;
        public long duration;
        public long width;
        public long height;
        public boolean isHdr;

    }
}
