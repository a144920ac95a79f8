package com.garnorex.base.webservice.utils;

import android.content.Context;

import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

/**
 * Stops (reset) and starts again (prepare) the local web server.
 */
public class WebServiceHelper {

    private static volatile WebServiceHelper instance;

    public static WebServiceHelper getInstance() {
        if (instance == null) {
            synchronized (WebServiceHelper.class) {
                if (instance == null) {
                    instance = new WebServiceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stops the server; it posts SERVER_STOPPED.
     */
    public void reset(Context context, String reason) {
        WebServiceLogger.getInstance().log(context, "WebServiceHelper.reset " + reason);
        CoreService.stop(reason);
    }

    /**
     * Starts the server; it posts SERVER_START once it is up. reloadMainWebView as in
     * WebServiceUtil.restartHttpServer.
     */
    public void prepare(Context context, boolean reloadMainWebView, String reason) {
        WebServiceLogger.getInstance().log(context, "WebServiceHelper.prepare reloadMainWebView=" + reloadMainWebView + ", " + reason);
        if (reloadMainWebView) {
            SharePreferenceUtils.setPrefBoolean(context, "reload_main_webview", true);
        }
        CoreService.start(reason);
    }
}
