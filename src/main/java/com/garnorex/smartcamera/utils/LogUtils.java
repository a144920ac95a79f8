package com.garnorex.smartcamera.utils;

import timber.log.Timber;

/**
 * Log of the camera module.
 */
public class LogUtils {

    public static void log(String tag, String message) {
        Timber.tag(tag.isEmpty() ? "camera" : tag).d(message);
    }
}
