/*
 * Static entry points that forward to other classes: c packs a URL, directory and file name into a
 * new request object, and d hands over context and config before a second static call.
 */
package com.downloader;

import android.content.Context;

public abstract class g {

    public static void a() {
        com.downloader.internal.b.e().b();
    }

    public static void b(int value) {
        com.downloader.utils.a.b(value);
    }

    public static com.downloader.request.b c(String url, String dirPath, String fileName) {
        return new com.downloader.request.b(url, dirPath, fileName);
    }

    public static void d(Context context, h config) {
        com.downloader.internal.a.d().g(context, config);
        com.downloader.internal.b.g();
    }
}
