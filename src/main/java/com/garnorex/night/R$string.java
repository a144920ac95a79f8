/*
 * Holds a single compile-time constant naming one string resource.
 */
package com.garnorex.night;

public final class R$string {
    public static final int test_theme = 2131821424;

    private R$string() {
    }
}
