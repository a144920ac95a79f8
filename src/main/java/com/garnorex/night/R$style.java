/*
 * Holds a single compile-time constant naming the app theme style.
 */
package com.garnorex.night;

public final class R$style {
    public static final int AppTheme = 2131886093;

    private R$style() {
    }
}
