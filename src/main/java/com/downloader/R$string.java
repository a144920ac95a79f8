/*
 * Holds one integer constant named app_name; the private constructor blocks any instance.
 */
package com.downloader;

public final class R$string {
    public static final int app_name = 2131820643;

    private R$string() {
    }
}
