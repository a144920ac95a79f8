package com.garnorex.base.jsbridge2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnorex.base.R;
import com.garnorex.base.utils.FileChooserHelper;
import com.garnorex.base.webview.JsBridgeReadyEvent;
import com.garnorex.base.webview.LoadUrlErrorEvent;
import com.garnorex.base.webview.WebViewLoadStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * WebView with a JS bridge (the WebViewJavascriptBridge pattern). Native handlers are registered
 * by service name; the page calls them with an action, data and an optional callback id, and
 * native calls page handlers the same way.
 * <p>
 * Protocol, every message a JSON object:
 * <ul>
 * <li>Page to native: {@code window.WVJBInterface.postMessage(json)} with
 * {@code {"handlerName":"System","action":"getPhoneInfo","data":{..},"callbackId":"cb1"}} to call
 * a native handler (callbackId only when the page wants an answer), or
 * {@code {"responseId":"native_1","responseData":{..}}} to answer a native call.</li>
 * <li>Native to page: native runs {@code window.WVJBDispatcher(message)}, a function the page
 * defines, with {@code {"responseId":"cb1","responseData":{..}}} to answer the page's callbackId, or
 * {@code {"handlerName":"System","action":"onBack","data":{..},"callbackId":"native_1"}} to call a
 * page handler (callbackId only when native wants the page to answer).</li>
 * </ul>
 * data and responseData are JSON values: native passes on JSON objects and arrays as text and
 * other text as a plain string. A page call to a name with no handler is answered
 * {@code {"code":-1,"desc":..}}. The bridge is ready at the page's first message or when the page
 * has loaded, whichever is first; native calls made before are kept and sent then, and
 * JsBridgeReadyEvent is posted.
 */
public class WVJBWebView extends WebView {

    private static final String TAG = "WVJBWebView";
    /** Name of the message object in the page: window.WVJBInterface. */
    private static final String INTERFACE_NAME = "WVJBInterface";
    private static final String DISPATCHER = "window.WVJBDispatcher";

    /** A native handler of the page's calls to one service. */
    public interface WVJBHandler {
        void handle(String action, String data, String callbackId);
    }

    /** Gets the page's answer to a native call. */
    public interface WVJBResponseCallback {
        void onResult(String data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private final List<String> startupMessages = new ArrayList<>();
    private long uniqueId = 0;
    private boolean bridgeReady = false;

    private boolean touchBlocked = false;
    private int playerMinY = 0;
    private int playerMaxY = 0;

    private FileChooserHelper fileChooser;

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient());
        setWebChromeClient(new BridgeChromeClient());
    }

    /** Receives the page's messages (window.WVJBInterface.postMessage). */
    public class JsInterface {
        @JavascriptInterface
        public void postMessage(String json) {
            // Called on the JavaBridge thread; handlers run on the main thread.
            runOnMain(() -> receiveMessage(json));
        }
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the page handler handlerName with action and data; callback (may be null) gets the
     * page's answer.
     */
    public void callHandler(String handlerName, String action, String data, WVJBResponseCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("action", action);
            message.put("data", toJsonValue(data));
            if (callback != null) {
                String callbackId = "native_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Timber.tag(TAG).e(e, "callHandler");
            return;
        }
        dispatchMessage(message);
    }

    /** Answers the page's call that carried callbackId. */
    public void sendResponse(String callbackId, String data) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            message.put("responseData", toJsonValue(data));
        } catch (JSONException e) {
            Timber.tag(TAG).e(e, "sendResponse");
            return;
        }
        dispatchMessage(message);
    }

    /** Runs script in the page, from any thread. */
    public void evaluateScript(String script) {
        runOnMain(() -> evaluateJavascript(script, null));
    }

    /**
     * Cache use of the page: 0 never from cache, 1 by network state (cache first when offline,
     * normal rules online), any other value the normal rules.
     */
    public void setWebCacheStrategy(int strategy) {
        int mode = WebSettings.LOAD_DEFAULT;
        if (strategy == 0) {
            mode = WebSettings.LOAD_NO_CACHE;
        } else if (strategy == 1 && !isNetworkConnected()) {
            mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
        }
        getSettings().setCacheMode(mode);
    }

    /** Shows the page or hides it while keeping its layout and scripts running. */
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Touches are ignored until releaseTouch, so they reach the video player under the page. */
    public void blockTouch() {
        touchBlocked = true;
    }

    public void releaseTouch() {
        touchBlocked = false;
    }

    /** Touches that start between minY and maxY (view pixels) go to the video player under the page. */
    public void setPlayerArea(int minY, int maxY) {
        playerMinY = minY;
        playerMaxY = maxY;
    }

    /** Back to normal touch handling once the video player is gone. */
    public void reset() {
        touchBlocked = false;
        playerMinY = 0;
        playerMaxY = 0;
    }

    /** Replaces the page with a short load error notice. */
    public void showLoadError() {
        String html = "<html><body style=\"text-align:center;padding-top:40%;font-family:sans-serif\">"
                + TextUtils.htmlEncode(getContext().getString(R.string.wvjb_load_error))
                + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        setVisible(true);
    }

    /** Result of the file chooser the page opened (request code 111). */
    public void handleFileChooserResult(int resultCode, Intent data) {
        if (fileChooser != null) {
            fileChooser.onFileChooseCallback(resultCode, data);
            fileChooser = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            return false;
        }
        // Declining the down event leaves the whole gesture to the views under the page.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && playerMaxY > playerMinY
                && ev.getY() >= playerMinY && ev.getY() <= playerMaxY) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void receiveMessage(String json) {
        markBridgeReady();
        try {
            JSONObject message = new JSONObject(json);
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                WVJBResponseCallback callback = responseCallbacks.remove(responseId);
                if (callback != null) {
                    callback.onResult(jsonValueToString(message.opt("responseData")));
                }
                return;
            }
            String handlerName = message.optString("handlerName");
            String action = message.optString("action");
            String callbackId = message.optString("callbackId", null);
            WVJBHandler handler = handlers.get(handlerName);
            if (handler == null) {
                Timber.tag(TAG).w("no handler for %s.%s", handlerName, action);
                JSONObject error = new JSONObject();
                error.put("code", -1);
                error.put("desc", "no handler for " + handlerName);
                sendResponse(callbackId, error.toString());
                return;
            }
            handler.handle(action, jsonValueToString(message.opt("data")), callbackId);
        } catch (JSONException e) {
            Timber.tag(TAG).e(e, "bad message: %s", json);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // U+2028 and U+2029 are valid in JSON but end a line in JavaScript.
        String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        String script = DISPATCHER + " && " + DISPATCHER + "(" + json + ");";
        Timber.tag(TAG).d("to page: %s", json);
        runOnMain(() -> {
            if (bridgeReady) {
                evaluateJavascript(script, null);
            } else {
                startupMessages.add(script);
            }
        });
    }

    private void markBridgeReady() {
        if (bridgeReady) {
            return;
        }
        bridgeReady = true;
        for (String script : startupMessages) {
            evaluateJavascript(script, null);
        }
        startupMessages.clear();
        EventBus.getDefault().post(new JsBridgeReadyEvent());
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** JSON object or array text becomes that value; any other text stays a string. */
    private static Object toJsonValue(String data) {
        if (data == null) {
            return JSONObject.NULL;
        }
        String trimmed = data.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                return new JSONTokener(trimmed).nextValue();
            } catch (JSONException e) {
                return data;
            }
        }
        return data;
    }

    /** A missing value becomes "{}", a string stays itself, any other value its JSON text. */
    private static String jsonValueToString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "{}";
        }
        return value.toString();
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new document has no dispatcher until it has loaded.
            bridgeReady = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            markBridgeReady();
            EventBus.getDefault().post(new WebViewLoadStatusEvent());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                Timber.tag(TAG).w("load error %s: %s", request.getUrl(), error.getDescription());
                EventBus.getDefault().post(new LoadUrlErrorEvent());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The app's own web server on this device uses a self-signed certificate.
            String host = Uri.parse(error.getUrl()).getHost();
            if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    private class BridgeChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (!(getContext() instanceof Activity)) {
                return false;
            }
            // An unanswered earlier request must get its empty answer first.
            handleFileChooserResult(Activity.RESULT_CANCELED, null);
            fileChooser = new FileChooserHelper((Activity) getContext(), filePathCallback, fileChooserParams);
            fileChooser.openFileChooser();
            return true;
        }
    }
}
