/*
 * Routed service that turns app events into widget broadcasts. handleData answers a "reload"
 * message by broadcasting a reload action. loginUpdate reports a login or logout event to the
 * logger service, chosen by the stored access token, and then broadcasts a login-update action.
 * The logger service is looked up lazily through ARouter and cached.
 */
package com.garnorex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.WidgetExtensionService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/widgetextensionservice/widget")
public class WidgetExtensionServiceImpl implements WidgetExtensionService {

    private static void logDebug(String message){
        Timber.tag("WidgetExtensionServiceImpl").i(message);
    }
    private LoggerService loggerService;

    /**
     * Looks the service up on first use; if the lookup yields null, it is tried again on the next
     * call.
     */
    public LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * Nothing is logged or reported when no logger service can be found.
     */
    public void reportEvent(String msg,String action){
        if(getLoggerService() != null){
            logDebug(msg);
            getLoggerService().reportELK(this,msg,"info",action, "widget");
        }
    }
    @Override
    public void handleData(String type, Activity activity, String message, String jsonData) {
        // Only "reload" is handled and other messages do nothing; a null message throws
        // NullPointerException from the string switch.
        switch (message) {
            case "reload":
                JSONObject data = new JSONObject();
                // If jsonData is null or cannot be parsed, the empty object stays in place, so the
                // logged type falls back to 0.
                try {
                    data = new JSONObject(jsonData);
                } catch (Exception ignored) {
                }
                logDebug("RELOAD type=" + data.optInt("type"));
                Intent intent = new Intent("com.garnorex.widget.action.RELOAD_NETWORK_DATA");
                // 0x01000000: also deliver to receivers of apps in the background
                intent.setFlags(16777216);
                activity.sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void init(Context context) {
        Timber.tag("BCDE").i("WidgetExtensionService init");
    }

    @Override
    public void loginUpdate(Context context) {
        logDebug("send loginUpdate widget broadcast");
        String token = SharePreferenceUtils.getPrefString(context,"accessToken","");
        // An empty or missing token counts as logout, since the default value is "".
        if(TextUtils.isEmpty(token)){
            reportEvent("widget收到logout事件","logout");
        }else {
            reportEvent("widget收到login/打开app事件","login");
        }
        Intent intent = new Intent("com.garnorex.widget.action.LOGIN_UPDATE");
        // 0x01000000: also deliver to receivers of apps in the background
        intent.setFlags(16777216);
        context.sendBroadcast(intent);
    }
}
