/*
 * Colour entry of view type 12, storing an opaque colour and its hue for a chosen ARGB value.
 */
package com.garnorex.aichat.adapter;

import android.graphics.Color;

import com.garnorex.base.utils.ColorUtils2;

import java.util.List;

public class ColorItem extends AdapterItem {
    public String type = "Color";
    public float hue;
    public int color;
    public List<com.garnorex.aichat.aicontrol.AiControlData> colors;

    /**
     * Components 0–2 of the unpacked value become an opaque colour through Color.rgb; hue is
     * scaled from degrees to 0–1, so 120 degrees becomes about 0.333.
     */
    public ColorItem setColor(int argb) {
        float[] hsv = new float[3];
        int[] colors = ColorUtils2.unpackArgb(argb);
        color = Color.rgb(colors[0], colors[1], colors[2]);
        Color.RGBToHSV(colors[0], colors[1], colors[2], hsv);
        hue = hsv[0] / 360;
        return this;
    }

    @Override
    public int getViewType() {
        return 12;
    }
}
