// Stand-in for PRDownloader's component holder (com.downloader.internal.a, library not served): keeps the
// context and config that g.d() initializes it with.
package com.downloader.internal;

import android.content.Context;

import com.downloader.h;

public class a {
    private static final a INSTANCE = new a();
    private Context context;
    private h config;

    public static a d() {
        return INSTANCE;
    }

    public void g(Context context, h config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }
}
