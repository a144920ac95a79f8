package smarthome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.R;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fendevex.util.MeshConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class DiyVideoProcessor {
    /**
     * Dialog work is posted through this handler so that it runs on the main thread, whatever
     * thread the compressor reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoggerService loggerService;
    /**
     * Log buffer for the item being compressed. It is recreated before each compressVideo call and
     * again after a success, and onError sends it with the failure report.
     */
    private JSONArray compressLog;
    public DiyVideoProcessor() {
        // The logger service is looked up through ARouter and may be null, so each report checks
        // it first.
        loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
    }

    /**
     * Called once for each video that reaches compression, whether it succeeded or failed. Items
     * skipped for an empty name, a failed copy or an exception before compression produce no call.
     */
    public interface VideoReadyCallback {
        void onVideoReady(JSONObject videoInfo);
    }

    private static void dismissProgress(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    private void logMessage(String message) {
        Timber.tag("DiyShareVideoProcess").i(message + ",thread:" + Thread.currentThread().getName());
    }

    /**
     * Processes the entry at index, then continues with index + 1, so the list is walked by this
     * chain of calls rather than by a loop. The list must hold LocalMedia entries. Past the end it
     * posts the dialog dismissal and stops; the caller learns of completion only from the number
     * of onVideoReady calls.
     */
    private void compressVideos(Context context, List videoList, int index,
                                int webViewPort, LoadingDialog loadingDialog,
                                VideoReadyCallback callback) {
        if (index >= videoList.size()) {
            mainHandler.post(() -> {
                dismissProgress(loadingDialog);
            });
            logMessage("All videos compressed successfully");
            return;
        }

        LocalMedia localMedia = (LocalMedia) videoList.get(index);
        // currentIndex is one-based for the labels and is also the next index to process. For
        // example, index 0 of 3 gives currentIndex 1 and the label "1/3".
        int currentTotal = videoList.size();
        int currentIndex = index + 1;
        int videoIndex = index;
        String tempVideoFile;

        // When the media has no name, this falls back to the name of the file at the real path. A
        // path that is not an existing regular file leaves the name empty.
        String fName = localMedia.getFileName();
        if (TextUtils.isEmpty(fName) && !TextUtils.isEmpty(localMedia.getRealPath())) {
            File file = new File(localMedia.getRealPath());
            if (file.isFile()) {
                fName = file.getName();
            }
        }
        Timber.tag("DiyShareVideoProcess").d("processVideoList: fName=" + fName +
                ", realPath=" + localMedia.getRealPath() +
                ", uri=" + localMedia.getUri());

        if (TextUtils.isEmpty(fName)) {
            logMessage("Empty file name, skip to next video");
            compressVideos(context, videoList, currentIndex, webViewPort, loadingDialog, callback);
            return;
        }

        // 处理 content Uri，复制到本地临时文件再压缩
        String inputPath = localMedia.getUri();
        // The URI is preferred over the real path as the input.
        if (TextUtils.isEmpty(inputPath)) {
            inputPath = localMedia.getRealPath();
        }

        // 如果路径是 content Uri，先复制到本地文件
        if (!TextUtils.isEmpty(inputPath) && inputPath.startsWith("content://")) {
            // The copy is named by list index, so a later run with the same index overwrites it.
            // If openInputStream returns null, no copy is made and inputPath stays the content
            // URI.
            tempVideoFile = context.getFilesDir().getPath() + "/web/static/media/temp_video_" + videoIndex + ".mp4";
            try {
                Uri contentUri = Uri.parse(inputPath);
                try (InputStream inputStream = context.getContentResolver().openInputStream(contentUri)) {
                    if (inputStream != null) {
                        File tempFile = new File(tempVideoFile);
                        if (!tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                            byte[] buffer = new byte[4096];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }
                        }
                        inputPath = tempVideoFile; // 使用本地文件路径
                        Timber.tag("DiyShareVideoProcess").d("processVideoList: 复制 content Uri 到本地成功: " + inputPath);
                    }
                }
            } catch (Exception e) {
                Timber.tag("DiyShareVideoProcess").e(e, "processVideoList: 复制 content Uri 失败");
                // 复制失败，跳过此视频
                compressVideos(context, videoList, currentIndex, webViewPort, loadingDialog, callback);
                return;
            }
        }

        // Any earlier output for this index is deleted so the compressor writes a fresh file, and
        // the parent directory is created if absent.
        String tempOutputFile = context.getFilesDir().getPath() + "/web/static/media/compress_video_" + videoIndex + ".mp4";
        // 构建压缩后的文件
        File file = new File(tempOutputFile);
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        String tempImageFile = context.getFilesDir().getPath() + "/web/static/media/show_image_" + videoIndex + ".jpg";
        String originWebPath = "https://127.0.0.1:"+webViewPort+"/static/media/show_image_" + videoIndex + ".jpg";

        String finalInputPath = inputPath;
        try {
            // size is the original media size, not the compressed one. path starts as the local
            // input and is replaced by a web URL only in onFinished.
            long size = localMedia.getSize();
            JSONObject result = new JSONObject();
            result.put("name", fName);
            result.put("path", finalInputPath);
            result.put("type", "video");
            result.put("size", size);
            result.put("url", originWebPath);
            result.put("index", videoIndex);

            compressLog = new JSONArray();
            // Start time for the duration reported in onFinished.
            long duration = System.currentTimeMillis();
            VideoCompressor compressor = new VideoCompressor();

            compressor.compressVideo(inputPath, tempOutputFile, new VideoCompressor.CompressCallback() {
                // Report fields for this item: onStart fills in the input details, and onFinished
                // or onError adds the outcome before reportELK.
                private HashMap params = new HashMap();

                private void updateProgressView(LoadingDialog dialog, double progress, int current, int total) {
                    try {
                        dialog.showProgress();
                        // progress is a 0..1 fraction. For example, 0.456 gives 45 and the label
                        // "1/3 <text>(45%)". A value above 1.0 gives more than 100, and the label
                        // then keeps its previous text.
                        int percent = (int) (progress * 100.0);
                        if (percent <= 100) {
                            dialog.setLoadingText(current + "/" + total + " "
                                    + dialog.getContext().getString(R.string.diy_share_video_compress)
                                    + "(" + percent + "%)");
                        }
                    } catch (Exception e) {
                        // The failure is only logged, so a dialog problem does not stop the
                        // progress callback.
                        logMessage("onProgress exception:" + e.getMessage());
                    }
                }

                @Override
                public void onLog(com.arthenica.ffmpegkit.k logMessage) {
                    compressLog.put(logMessage.b());
                }

                @Override
                public void onStart(String cmd, JSONArray videoInformation) {
                    params.put("videoInformation", videoInformation.toString());
                    params.put("ffmpegCmd", cmd);
                    params.put("inputFileSize", size);
                    params.put("videoIndex", videoIndex);
                    params.put("totalVideos", currentTotal);
                }

                @Override
                public void onProgress(double progressPercent) {
                    logMessage("videoCompress onProgress [" + currentIndex + "/" + currentTotal + "]:" + progressPercent);

                    // Only the label update is posted; the log line above runs on the callback's
                    // own thread.
                    mainHandler.post(() -> {
                        updateProgressView(loadingDialog, progressPercent, currentIndex, currentTotal);
                    });
                }

                @Override
                public void onFinished(int outWidth, int outHeight, boolean isHardwareEncoder) {
                    boolean delivered = false;
                    try {
                        logMessage("onComplete [" + currentIndex + "/" + currentTotal + "] outWidth:" + outWidth + ",outHeight:" + outHeight);
                        // The preview frame is taken from the compressed output, not the input,
                        // and replaces any earlier preview for this index.
                        Bitmap image = ImageCropper.getVideoFrame(tempOutputFile);
                        // 检查tempImageFile是否存在，如果存在就删除
                        File tempImageFile01 = new File(tempImageFile);
                        if (tempImageFile01.exists()) {
                            tempImageFile01.delete();
                        }
                        // 保存图片
                        AppInfoUtils.saveBitmap(image, tempImageFile);

                        String webPath = "https://127.0.0.1:"+webViewPort+"/static/media/compress_video_" + videoIndex + ".mp4";
                        result.put("path", webPath);

                        // delivered is set just before the callback. An exception from the
                        // callback itself, or from the report after it, therefore does not cause a
                        // second call in the catch below.
                        delivered = true;
                        if (callback != null) {
                            callback.onVideoReady(result);
                        }
                        // Reset so the buffer no longer holds this item's log lines once it has
                        // succeeded.
                        compressLog = new JSONArray();
                        compressLog.put("compress success");

                        if (loggerService != null) {
                            params.put("code", 200);
                            params.put("hardWare", isHardwareEncoder ? 1 : 0);
                            // Wall time in milliseconds from just before compressVideo was called
                            // until the finish. The size and MD5 are taken from the compressed
                            // file.
                            params.put("duration", (System.currentTimeMillis() - duration));
                            params.put("outputFileSize", new File(tempOutputFile).length());
                            params.put("fileMd5", AppInfoUtils.getFileMd5(new File(tempOutputFile)));
                            String msg = "视频压测成功 [" + currentIndex + "/" + currentTotal + "]";
                            loggerService.reportELK(this, msg, "debug", MeshConstants.EVENT_VIDEO_COMPRESS, "videoUpload", params);
                        }
                        logMessage("videoCompress success [" + currentIndex + "/" + currentTotal + "]");
                        // 处理下一个视频
                        compressVideos(context, videoList, index + 1,
                                       webViewPort, loadingDialog, callback);
                    } catch (Exception e) {
                        // A failure here still moves on to the next item. The callback still gets
                        // this one's result if it had not been called yet.
                        logMessage("onComplete callback exception:" + e.getMessage());
                        // The result here may still carry the web path set above if the failure
                        // came after it was put.
                        if (!delivered && callback != null) {
                            callback.onVideoReady(result);
                        }
                        compressVideos(context, videoList, index + 1,
                                       webViewPort, loadingDialog, callback);
                    }
                }

                @Override
                public void onError(Exception exception, boolean isHardwareEncoder) {
                    logMessage("videoCompress onFailed [" + currentIndex + "/" + currentTotal + "]:" + exception.getMessage());

                    if (loggerService != null) {
                        params.put("code", -1);
                        params.put("hardWare", isHardwareEncoder ? 1 : 0);
                        // The buffer holds the log lines collected since compressVideo was called
                        // for this item, giving context for the failure.
                        params.put("compressLog", compressLog.toString());
                        String msg = "视频压测失败 [" + currentIndex + "/" + currentTotal + "]";
                        loggerService.reportELK(this, msg, "debug", MeshConstants.EVENT_VIDEO_COMPRESS, "videoUpload", params);
                    }
                    // The caller counts one result per video: this one goes out uncompressed
                    // (path = the input).
                    if (callback != null) {
                        callback.onVideoReady(result);
                    }
                    // 处理下一个视频
                    compressVideos(context, videoList, index + 1,
                                   webViewPort, loadingDialog, callback);
                }
            });
        } catch (Exception e) {
            // Reached when building the result or starting the compressor throws. No callback is
            // made for this item, so the caller gets one result fewer than the list size.
            logMessage("process exception [" + currentIndex + "/" + currentTotal + "]:" + e.getMessage());
            // 继续处理下一个视频
            compressVideos(context, videoList, currentIndex, webViewPort, loadingDialog, callback);
        }
    }

    /**
     * Null entries, and entries whose mime type PictureMimeType.isHasVideo rejects, are dropped.
     * Nothing happens and no dialog is shown when nothing remains. Results arrive through
     * callback, not as a return value.
     */
    public void processVideos(Context context, List videoList, VideoReadyCallback callback) {
        if (videoList == null || videoList.isEmpty()) return;

        List<LocalMedia> filteredVideoList = new ArrayList<>();
        for (LocalMedia localMedia : (List<LocalMedia>) videoList) {
            if (localMedia != null && PictureMimeType.isHasVideo(localMedia.getMimeType())) {
                filteredVideoList.add(localMedia);
                logMessage("process video file:" + localMedia.getMimeType() + "," + localMedia.getRealPath());
            } else {
                logMessage("skip non-video file:" + (localMedia != null ? localMedia.getMimeType() : "null") + "," + (localMedia != null ? localMedia.getRealPath() : "null"));
            }
        }

        videoList = filteredVideoList;
        if (videoList.isEmpty()) {
            logMessage("No video files to process");
            return;
        }

        // Port of the local web server used in the URLs. It is 0 when none is stored.
        int webViewPort = SharePreferenceUtils.getPrefInt(context, "serverport", 0);
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // Back presses and outside taps cannot close the dialog. It stays until the chain reaches
        // the end of the list and dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.showLoading();
        compressVideos(context, videoList, 0, webViewPort, loadingDialog, callback);
    }
}
