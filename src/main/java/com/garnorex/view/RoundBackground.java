/*
 * Drawable of one solid colour with all four corners rounded by the same radius, in pixels.
 */
package com.garnorex.view;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded background of one colour.
 */
public class RoundBackground extends GradientDrawable {

    public RoundBackground(int radius, int color) {
        setCornerRadius(radius);
        setColor(color);
    }
}
