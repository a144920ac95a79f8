/*
 * Guards one shared OkHttp call in currentCall: download checks and sets it under the instance
 * lock and enqueues the request, and each callback path hands the call to finish, which frees the
 * slot. The response body is streamed by save into a sibling .part file, which is then renamed to
 * build.zip. Both success and failure end in a final DownloadProgressEvent, and so does a url that
 * cannot be parsed.
 */
package com.garnorex.serviceimpl.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.garnorex.serviceimpl.http.evnet.DownloadProgressEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Downloads the web bundle (a zip) to files/build.zip, where the main screen unzips it from.
 * Progress goes out as DownloadProgressEvent: code 0 with 0..100 percent, 100 once the file is
 * complete; a failure has the HTTP status or -1 as code. The file is written under a temporary
 * name first, so build.zip is never a partial download. One download runs at a time; it is
 * cancelled when the owner is destroyed.
 */
public class WebDownloadManager {

    private static final String TAG = "WebDownloadManager";
    private static final WebDownloadManager INSTANCE = new WebDownloadManager();

    /**
     * The read timeout limits each wait for data, not the whole transfer, so a slow but steady
     * large bundle is not cut off.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * The running call, or null when idle; it is read and written only inside the synchronized
     * download and finish.
     */
    private Call currentCall;

    private WebDownloadManager() {
    }

    public static WebDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A second call while one runs is dropped with no event, so the caller hears only the outcome
     * of the first download.
     */
    public synchronized void download(Context context, LifecycleOwner owner, String url) {
        if (currentCall != null) {
            Timber.tag(TAG).i("download already running, ignored:" + url);
            return;
        }
        final File target = new File(context.getFilesDir(), "build.zip");
        final Call call;
        try {
            // OkHttp rejects a malformed url here with IllegalArgumentException; the failure is
            // posted while currentCall stays null, so a later call can try again.
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            Timber.tag(TAG).e("bad download url:" + url);
            EventBus.getDefault().post(new DownloadProgressEvent(-1, 0));
            return;
        }
        currentCall = call;
        // Cancelling makes OkHttp report the call through onFailure, which clears currentCall and
        // posts a -1 failure event.
        if (owner != null) {
            // Lifecycle observers must be added on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner source) {
                    call.cancel();
                }
            }));
        }
        Timber.tag(TAG).i("download " + url + " -> " + target);
        // The callbacks run on OkHttp's dispatcher threads, so every event here is posted off the
        // main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                finish(c);
                Timber.tag(TAG).e("download failed:" + e.getMessage());
                EventBus.getDefault().post(new DownloadProgressEvent(-1, 0));
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                try {
                    // A 404, for example, is posted as code 404 with progress 0; the return still
                    // passes through the finally block.
                    if (!response.isSuccessful() || response.body() == null) {
                        Timber.tag(TAG).e("download http status:" + response.code());
                        EventBus.getDefault().post(new DownloadProgressEvent(response.code(), 0));
                        return;
                    }
                    save(response.body(), target);
                    EventBus.getDefault().post(new DownloadProgressEvent(0, 100));
                } catch (IOException e) {
                    Timber.tag(TAG).e("download not saved:" + e.getMessage());
                    EventBus.getDefault().post(new DownloadProgressEvent(-1, 0));
                } finally {
                    // Closing the response also releases the connection on the paths where save
                    // never read or closed the body.
                    response.close();
                    finish(c);
                }
            }
        });
    }

    private synchronized void finish(Call call) {
        // Because the slot is cleared by identity, only the callback of the call that took the
        // slot can free it.
        if (currentCall == call) {
            currentCall = null;
        }
    }

    /** Writes body to target, posting each new whole percent below 100. */
    private static void save(ResponseBody body, File target) throws IOException {
        File part = new File(target.getPath() + ".part");
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // With a total of 20000 bytes and reads that fill the 8192-byte buffer, this
                    // posts 40, then 81, then 100 capped at 99, so 100 comes only from the caller
                    // after the rename. An unknown length (contentLength -1) posts no percentages
                    // at all.
                    int percent = (int) Math.min(99, done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        EventBus.getDefault().post(new DownloadProgressEvent(0, percent));
                    }
                }
            }
        }
        // The old bundle is removed before the rename; if either step fails, the IOException
        // reaches onResponse, which posts code -1 instead of 100.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot rename " + part);
        }
    }
}
