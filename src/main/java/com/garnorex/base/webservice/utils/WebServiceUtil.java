package com.garnorex.base.webservice.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.List;

/**
 * State and restart of the local web server (CoreService).
 */
public class WebServiceUtil {

    private static volatile WebServiceUtil instance;

    public static WebServiceUtil getInstance() {
        if (instance == null) {
            synchronized (WebServiceUtil.class) {
                if (instance == null) {
                    instance = new WebServiceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * True while the server listens.
     */
    public boolean isHttpServerRunning() {
        return CoreService.serverState == CoreService.STATE_RUNNING;
    }

    /**
     * For CoreService (a plain class, not an Android service) true while it runs or is starting;
     * for other names whether the system lists that service as running.
     */
    public boolean isServiceRunning(Context context, String serviceName) {
        if (CoreService.class.getName().equals(serviceName)) {
            return CoreService.serverState != CoreService.STATE_STOPPED;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceName.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes and reopens the server; it posts SERVER_START when it is up again. With
     * reloadMainWebView the pref "reload_main_webview" marks that the main page is to be
     * reloaded and the restart reported (CoreActivity.onServerChangeEvent clears it).
     */
    public void restartHttpServer(Context context, boolean reloadMainWebView, String reason) {
        WebServiceLogger.getInstance().log(context, "restartHttpServer reloadMainWebView=" + reloadMainWebView + ", " + reason);
        if (reloadMainWebView) {
            SharePreferenceUtils.setPrefBoolean(context, "reload_main_webview", true);
        }
        CoreService.restart(reason);
    }
}
