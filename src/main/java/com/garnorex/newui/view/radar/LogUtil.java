/*
 * Static wrappers over Timber that tag every message "Radar". d, debug, logDebug and log all log
 * at debug level; info and e log at info and error level.
 */
package com.garnorex.newui.view.radar;

import timber.log.Timber;

/**
 * Log of the radar views.
 */
public class LogUtil {
    private static final String TAG = "Radar";

    public static void d(String message) { Timber.tag(TAG).d(message); }
    public static void debug(String message) { d(message); }
    public static void logDebug(String message) { d(message); }
    public static void log(String message) { d(message); }
    public static void info(String message) { Timber.tag(TAG).i(message); }
    public static void e(String message) { Timber.tag(TAG).e(message); }
}
