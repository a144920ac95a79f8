// Stand-in for PRDownloader's utils (com.downloader.utils.a, library not served): g.b(days) asks it to clean
// up downloads older than that; nothing is downloaded here, so there is nothing to remove.
package com.downloader.utils;

public class a {
    public static void b(int days) {
    }
}
