package com.garnorex.smartcamera.utils;

import com.garnorex.base.application.AppContextHolder;

import java.io.File;

/**
 * Paths of the camera files the app caches.
 */
public class CachePathUtils {

    /** The cached thumbnail of a camera's SD recording (start time in seconds) for a user. */
    public static String getThumbnailPath(String deviceId, String userId, String seconds) {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), "sd_thumbnail/" + deviceId + "/" + userId);
        return new File(dir, seconds + ".jpg").getPath();
    }
}
