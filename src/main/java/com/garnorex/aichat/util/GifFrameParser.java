/*
 * Downloads a GIF over HTTP on a new background thread and decodes it with GifDrawable. It copies
 * each frame it can read into its own Bitmap and reports the list and the total duration through
 * GifFrameCallback. loadGifFrames only starts the thread; parseGif does the work and invokes the
 * callback on that same worker thread, so callers must switch threads themselves before touching
 * views. Any download or decode failure goes to onError instead, and the drawable is recycled on
 * both paths.
 */
package com.garnorex.aichat.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import timber.log.Timber;

/**
 * GIF帧解析器类，用于将远程GIF图片的动画帧分离为独立的Bitmap。
 *
 */
public abstract class GifFrameParser {

    /**
     * 定义帧解析完成后的回调接口。
     */
    public interface GifFrameCallback {
        /**
         * 当所有帧解析完成后回调此方法。
         *
         * @param frames 一个包含Bitmap的列表，每个Bitmap代表一个GIF帧。
         * @param duration 代表GIF图片总时长的整型值，单位是毫秒。
         */
        void onFramesParsed(List<Bitmap> frames, int duration);

        /**
         * 当解析过程中发生错误时回调此方法。
         * @param e 异常对象。
         */
        void onError(Exception e);
    }

    /**
     * 下载字节
     */
    private static byte[] downloadBytes(String url) throws IOException {
        // Buffers the whole response body in memory; an HTTP error status makes getInputStream
        // throw an IOException, which parseGif reports through onError.
        URL myFileUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
        InputStream is = null;
        try {
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream; each pass appends a chunk of up to 1024 bytes.
            while ((len = is.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            byte[] byteArray = baos.toByteArray();

            baos.close();
            is.close();
            return byteArray;
        } finally {
            // Runs even when reading throws, so the stream is closed and the connection is
            // released on every path.
            if (is != null) {
                is.close();
            }
            conn.disconnect();
        }
    }

    /**
     * 异步加载远程GIF图片，解析其每一帧，并以Bitmap列表的形式返回。
     *
     * @param url      远程GIF图片的URL地址。
     * @param callback 一个 GifFrameCallback 实现，用于接收解析结果。
     */
    public static void loadGifFrames(final String url, final GifFrameCallback callback) {
        // 在一个新的线程中执行所有网络和IO操作，以避免阻塞UI线程。
        new Thread(() -> {
            // 调用核心逻辑方法
            parseGif(url, callback);
        }).start();
    }

    /**
     * 核心逻辑：负责下载GIF数据并使用GifDrawable解析帧和时长。
     * 此方法在子线程中运行。
     */
    private static void parseGif(String gifUrl, GifFrameCallback gifFrameCallback) {
        GifDrawable gifFromStream= null;
        try{
            // 从网络下载GIF文件的字节数组。
            byte[] gifBytes = downloadBytes(gifUrl);
            gifFromStream = new  GifDrawable  (gifBytes);
            int numFrames = gifFromStream.getNumberOfFrames();
            log("GIF  has "+numFrames+" frames");
            List<Bitmap> frames = new ArrayList<>();
            // Frames that come back null are skipped, so the list can hold fewer bitmaps than
            // numFrames reports.
            for (int i = 0; i < numFrames; i++) {
                Bitmap bitmap = null;
                bitmap = gifFromStream.seekToFrameAndGet(i);
                if (bitmap != null) {
                    Bitmap framePortion = Bitmap.createBitmap(bitmap);
                    frames.add(framePortion);
                }
            }
            if (gifFrameCallback != null) {
                // The callback runs on the worker thread, and the duration is in milliseconds,
                // according to the callback's contract.
                gifFrameCallback.onFramesParsed(frames, gifFromStream.getDuration());
            }
        } catch (Exception e) {
            if (gifFrameCallback != null) {
                gifFrameCallback.onError(e);
            }
        } finally {
            if (gifFromStream != null) {
                // Frees the drawable after success or failure, once the frame copies have been
                // made.
                gifFromStream.recycle();
            }
        }
    }

    public static void log(String msg){
        Timber.tag("GifFramesParseUtil").i(msg);
    }
}
