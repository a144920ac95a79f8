/*
 * Holds the effect settings parsed from JSON: the raw slider, colour, palette and framebuffer
 * arrays, the pixel order as bytes, the frame duration and the height. All fields are public and
 * read directly by the engine facade.
 */
package com.garnorex.ldslighteffect;

import java.util.Arrays;

import org.json.JSONArray;

public class EngineParam {
    public JSONArray sliderInt8;
    public JSONArray color;
    public JSONArray colorPalette;
    public JSONArray framebuffer;
    public byte[] pixelOrderData;
    public int frameDuration = 10;
    public int height = 0;

    @Override
    public String toString() {
        return "EngineParam{" +
                "sliderInt8=" + sliderInt8 +
                ", color=" + color +
                ", colorPalette=" + colorPalette +
                ", framebuffer=" + framebuffer +
                ", pixelOrderData=" + Arrays.toString(pixelOrderData) +
                ", frameDuration=" + frameDuration +
                ", height=" + height +
                '}';
    }
}
