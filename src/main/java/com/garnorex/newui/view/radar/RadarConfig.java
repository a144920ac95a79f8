package com.garnorex.newui.view.radar;

/**
 * Drawing defaults of the radar views.
 */
public class RadarConfig {
    public static float defaultStrokeWidth = 2f;
}
