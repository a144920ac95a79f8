package com.garnorex.smartcamera.utils;

import java.io.File;

/**
 * File checks of the camera's cached files.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
