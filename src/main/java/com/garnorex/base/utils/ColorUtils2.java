/*
 * Colour helpers with no state. They compare two colours in HSV with per-channel tolerances, scale
 * HSL values read from JSON by 65535/360 and 65535/100, and convert packed RGB to HSL in degrees
 * and percent. minimizeChannels and unpackArgb share a layout: red, green and blue minus their
 * smallest channel sit in the top three bytes, and that smallest value sits in the low byte.
 */
package com.garnorex.base.utils;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ColorUtils2 {
    public static boolean isSimilarColor(int color1, int color2,
                                         float hueThreshold,
                                         float satThreshold,
                                         float valThreshold) {
        boolean isSimilarColor;
        float[] hsvA = new float[3];
        float[] hsvB = new float[3];
        Color.colorToHSV(color1, hsvA);
        Color.colorToHSV(color2, hsvB);
        float dh = Math.abs(hsvA[0] - hsvB[0]);
        // Hue is circular, so the shorter way round is used; for example 350 and 10 differ by 340,
        // which becomes 20.
        if (dh > 180) dh = 360 - dh;
        float ds = Math.abs(hsvA[1] - hsvB[1]);
        // colorToHSV gives saturation and value in 0 to 1, so satThreshold and valThreshold use
        // that unit while hueThreshold is in degrees.
        float dv = Math.abs(hsvA[2] - hsvB[2]);
        isSimilarColor = dh <= hueThreshold
                && ds <= satThreshold
                && dv <= valThreshold;
        String log = String.format(
                "color1: #%06X, color2: #%06X | H:%.1f/%.1f, S:%.2f/%.2f, V:%.2f/%.2f => Similar: %b",
                color1 & 0xFFFFFF, color2 & 0xFFFFFF,
                hsvA[0], hsvB[0],
                hsvA[1], hsvB[1],
                hsvA[2], hsvB[2],
                isSimilarColor);
        return isSimilarColor;
    }

    public static int[] parseHslJson(JSONObject hslJson) throws JSONException {
        int HSLHue = hslJson.getInt("HSLHue");
        int HSLSaturation = hslJson.getInt("HSLSaturation");
        int HSLLightness = hslJson.getInt("HSLLightness");
        int[] hsl = new int[3];
        // The product is divided as integers before Math.round runs, so a hue of 180 gives
        // 11796300 / 360 = 32767.
        hsl[0] = Math.round(HSLHue * 65535 / 360);
        hsl[1] = Math.round(HSLSaturation * 65535 / 100);
        hsl[2] = Math.round(HSLLightness * 65535 / 100);
        return hsl;
    }

    private static float[] rgbToHsl(int rgb) {

        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;


        float rf = r / 255f;
        float gf = g / 255f;
        float bf = b / 255f;

        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;

        float h = 0f;
        float s = 0f;
        float l = (max + min) / 2f;

        if (max != min) {
            s = l > 0.5f ? delta / (2f - max - min) : delta / (max + min);

            if (max == rf) {
                // When green is below blue, adding 6 keeps the hue positive; for magenta
                // (255,0,255) this gives (0-1)/1+6 = 5, and 5/6 of 360 is 300 degrees.
                h = (gf - bf) / delta + (gf < bf ? 6 : 0);
            } else if (max == gf) {
                h = (bf - rf) / delta + 2;
            } else {
                h = (rf - gf) / delta + 4;
            }
            h /= 6f;
        }

        // Pure red (255,0,0) gives {0, 100, 50}. Grey leaves both hue and saturation at 0.
        return new float[]{
                h * 360f,
                s * 100f,
                l * 100f
        };
    }

    public static float[] toHsl(int r, int g, int b) {
        int rgb = packRgb(r, g, b);
        return rgbToHsl(rgb);
    }

    public static int packRgb(int r, int g, int b) {
        // Channels are not masked, so any value outside 0 to 255 spills into the neighbouring
        // byte.
        return (r << 16) | (g << 8) | b;
    }


    public static int minimizeChannels(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int min = Math.min(Math.min(r, g), b);
        r -= min;
        g -= min;
        b -= min;

        // For 0x64C832 the minimum is 50, so red, green and blue become 50, 150 and 0, and the
        // result is 0x32960032.
        return (r << 24) | (g << 16) | (b << 8) | min;
    }


    public static int[] unpackArgb(int argb) {
        // Reads the top three bytes and ignores the low byte. On minimizeChannels output this
        // returns the reduced red, green and blue.
        int r = (argb >> 24) & 0xFF;
        int g = (argb >> 16) & 0xFF;
        int b = (argb >> 8) & 0xFF;
        return new int[]{r, g, b};
    }

    /** "#RRGGBB" of a colour int; alpha is dropped. */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
