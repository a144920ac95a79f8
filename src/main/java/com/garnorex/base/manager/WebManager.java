package com.garnorex.base.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.base.webservice.utils.WebServiceUtil;
import com.garnorex.base.webview.LoadUrlErrorEvent;
import com.garnorex.base.webview.WebViewLoadStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import timber.log.Timber;

/**
 * Follows the main page load. A LoadUrlErrorEvent during a load shows the error through the
 * listener; a later load that finishes (WebViewLoadStatusEvent) without error hides it again.
 * verifyWebSource checks the local site (files/web) and the local server behind it.
 */
public class WebManager {

    private static final String TAG = "WebManager";

    /** verifyWebSource codes. */
    private static final int CHECK_OK = 0;
    private static final int CHECK_NO_RESOURCES = 1;
    private static final int CHECK_SERVER_STOPPED = 2;
    private static final int CHECK_SERVER_UNREACHABLE = 3;

    private static final WebManager INSTANCE = new WebManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoadErrorListener loadErrorListener;
    private String loadUrl = "";
    private long loadStart = 0;
    private int errorCount = 0;
    private boolean loadFailed = false;
    private boolean errorShown = false;

    public interface LoadErrorListener {
        /** A load recovered: the error page can go. */
        void onHideError();

        /** The page at url failed to load. */
        void onShowError(String url);
    }

    public interface VerifyCallback {
        /** result: what was found; states: true when site and server are fine; checkCode: CHECK_*. */
        void onResult(String result, boolean states, int checkCode);
    }

    public static WebManager getInstance() {
        return INSTANCE;
    }

    private WebManager() {
        EventBus.getDefault().register(this);
    }

    public void setOnLoadErrorListener(LoadErrorListener listener) {
        this.loadErrorListener = listener;
    }

    /** Marks the start of loading url. */
    public synchronized void startLoad(String url) {
        loadUrl = url != null ? url : "";
        loadStart = SystemClock.elapsedRealtime();
        loadFailed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadUrlError(LoadUrlErrorEvent event) {
        String url;
        synchronized (this) {
            loadFailed = true;
            errorShown = true;
            errorCount++;
            url = loadUrl;
        }
        Timber.tag(TAG).w("load error: " + getLoadDetail());
        if (loadErrorListener != null) {
            loadErrorListener.onShowError(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadFinished(WebViewLoadStatusEvent event) {
        boolean hide;
        synchronized (this) {
            hide = errorShown && !loadFailed;
            if (hide) {
                errorShown = false;
            }
        }
        if (hide && loadErrorListener != null) {
            loadErrorListener.onHideError();
        }
    }

    /**
     * Checks on a worker thread that files/web/index.html exists and that the local server runs
     * and accepts a connection; the callback runs on the main thread.
     */
    public void verifyWebSource(Context context, VerifyCallback callback) {
        final Context appContext = context.getApplicationContext();
        RequestScheduler.EXECUTOR.execute(() -> {
            String result;
            int code;
            File index = new File(appContext.getFilesDir(), "web/index.html");
            if (!index.isFile()) {
                result = "no web resources at " + index.getAbsolutePath();
                code = CHECK_NO_RESOURCES;
            } else if (!WebServiceUtil.getInstance().isHttpServerRunning()) {
                result = "http server not running";
                code = CHECK_SERVER_STOPPED;
            } else if (!canConnect(CoreService.getUrl())) {
                result = "http server not reachable at " + CoreService.getUrl();
                code = CHECK_SERVER_UNREACHABLE;
            } else {
                result = "web resources and http server ok";
                code = CHECK_OK;
            }
            final String finalResult = result;
            final int finalCode = code;
            mainHandler.post(() -> callback.onResult(finalResult, finalCode == CHECK_OK, finalCode));
        });
    }

    /** The local server's state, for logs. */
    public String getServerState() {
        return "serverRunning=" + WebServiceUtil.getInstance().isHttpServerRunning() + ",serverUrl=" + CoreService.getUrl();
    }

    /** The current load, for logs. */
    public synchronized String getLoadDetail() {
        long elapsed = loadStart == 0 ? -1 : SystemClock.elapsedRealtime() - loadStart;
        return ",loadUrl=" + loadUrl + ",loadElapsed=" + elapsed + "ms,loadErrors=" + errorCount;
    }

    private static boolean canConnect(String url) {
        try {
            Uri uri = Uri.parse(url);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 2000);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
