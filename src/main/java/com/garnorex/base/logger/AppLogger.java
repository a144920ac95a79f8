/*
 * Static helpers that write messages to Timber under a given tag, at debug or info level.
 */
package com.garnorex.base.logger;

import timber.log.Timber;

/**
 * App log.
 */
public class AppLogger {

    public static void log(Object tag, String message) {
        // String.valueOf lets any object serve as the tag, and turns null into "null".
        Timber.tag(String.valueOf(tag)).d(message);
    }

    public static void info(String tag, String message) {
        Timber.tag(tag).i(message);
    }
}
