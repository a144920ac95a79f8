package com.garnorex.base.webservice.utils;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.webservice.server.CoreService;
import com.garnorex.serviceinterface.LoggerService;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import timber.log.Timber;

/**
 * Watches and repairs the local web server: checks, restarts, port errors, verify requests and
 * error reports.
 */
public class CoreSerViceRepairMan {

    private static volatile CoreSerViceRepairMan instance;

    public static CoreSerViceRepairMan getInstance() {
        if (instance == null) {
            synchronized (CoreSerViceRepairMan.class) {
                if (instance == null) {
                    instance = new CoreSerViceRepairMan();
                }
            }
        }
        return instance;
    }

    public void recordLog(String message, String detail) {
        WebServiceLogger.getInstance().log(AppContextHolder.getContext(), message + detail);
    }

    public boolean isServiceRunning(Context context, String serviceName) {
        return WebServiceUtil.getInstance().isServiceRunning(context, serviceName);
    }

    public void restartService(Context context, boolean reloadMainWebView, String reason) {
        recordLog("restartService: ", reason);
        WebServiceUtil.getInstance().restartHttpServer(context, reloadMainWebView, reason);
    }

    /**
     * The port is in use. Only reported: the caller schedules the restarts (and a port change),
     * and a stop here would post SERVER_STOPPED, whose handler restarts at once.
     */
    public void handlePortError(Context context, String reason) {
        reportError(context, "port error, url=" + CoreService.getUrl() + ", " + reason);
    }

    /**
     * The address a verify request reads: the site's index.html.
     */
    public String getVerifyUrl(String url) {
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return base + "/index.html";
    }

    /**
     * GETs the url, trusting the local server's own certificate; the callback runs off the main
     * thread.
     */
    public void requestVerify(Context context, String url, Callback callback) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS);
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(CoreService.loadKeyStore(context));
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (Exception e) {
            Timber.tag("CoreSerViceRepairMan").w(e, "local certificate not loaded");
        }
        builder.build().newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    /**
     * Logs the error and reports it through LoggerService when that service is present.
     */
    public void reportError(Context context, String message) {
        recordLog("reportError: ", message);
        LoggerService loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        if (loggerService != null) {
            loggerService.reportELK(context, message, "error", "CoreService");
        }
    }
}
