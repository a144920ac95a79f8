/*
 * Sends analytics events for the AI chat module to a logger service found through ARouter. Each
 * report is tagged with "AiChatReporter", the module name and a fixed "info" type. The service is
 * looked up on first use and kept in a static field. When the router returns no service, the
 * report is dropped and nothing is thrown.
 */
package com.garnorex.aichat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LoggerService;

import java.util.HashMap;

public abstract class AiChatReporter {
    static private LoggerService loggerService;
    public static String moduleName = "AiChat";

    public static String getAiEffectsEvent = "getAiEffects";
    public static String getAiRecipeEvent = "getAiRecipe";
    public static String previewEvent = "preview";
    public static String setFavoriteEvent = "setFavorite";
    public static String likeEvent = "like";
    public static String dislikeEvent = "dislike";
    public static String navigatorPushEvent = "NavigatorPush";
    public static String getAiControlEvent = "getAiControl";
    public static String sendAiControlEvent = "sendAiControl";
    public static String sendUserControlEvent = "sendUserControl";

    /**
     * A null lookup result is not cached, so every later call tries the router again until a
     * service is returned.
     */
    static private LoggerService getLoggerService() {
        if (loggerService == null) {
            loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    public static void reportEvent(String eventName, String level, HashMap map) {
        LoggerService loggerService = getLoggerService();
        if (loggerService!=null) {
            // The caller's level goes in the fourth argument, and "info" is always sent in the
            // third argument, whatever event is reported.
            loggerService.reportELK("AiChatReporter",
                    eventName,
                    "info",
                    level,
                    moduleName,
                    map);
        }
    }

}
