/*
 * Static helpers that log a message through Timber at info or debug level, under the fixed tag
 * "LogManager" unless the two-argument log supplies its own tag.
 */
package com.garnorex.log;

import timber.log.Timber;

/**
 * Short log calls of the feature screens, through Timber.
 */
public abstract class LogManager {

    private static final String TAG = "LogManager";

    public static void log(String message) {
        Timber.tag(TAG).i(message);
    }

    public static void log(String tag, String message) {
        Timber.tag(tag).i(message);
    }

    public static void debug(String message) {
        Timber.tag(TAG).d(message);
    }

    public static void info(String message) {
        Timber.tag(TAG).i(message);
    }
}
