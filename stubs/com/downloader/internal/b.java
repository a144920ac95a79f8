// Stand-in for PRDownloader's request queue (com.downloader.internal.b, library not served): g.d() creates
// it, g.a() cancels all its downloads. Nothing in the app enqueues a download, so there is none to cancel.
package com.downloader.internal;

public class b {
    private static b instance;

    public static synchronized void g() {
        if (instance == null) {
            instance = new b();
        }
    }

    public static b e() {
        return instance;
    }

    public void b() {
    }
}
