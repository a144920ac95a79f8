/*
 * Static helper that writes debug-level messages to Timber under a given tag.
 */
package com.garnorex.base.logger;

import timber.log.Timber;

/**
 * App log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Timber.tag(tag).d(message);
    }
}
