/*
 * Singleton whose static method a always returns the fixed value 60.
 */
package com.facebook.appevents.internal;

public final class l {
    public static final l a = new l();

    private l() {
    }

    public static final int a() {
        return 60;
    }
}
