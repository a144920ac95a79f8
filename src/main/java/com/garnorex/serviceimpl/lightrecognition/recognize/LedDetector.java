/*
 * Binds the native led_detect library when the class initialises; detectLeds writes the LED count
 * into outLedCount[0].
 */
package com.garnorex.serviceimpl.lightrecognition.recognize;

public class LedDetector {

    static {
        System.loadLibrary("led_detect");
    }

    public native float[] detectLeds(byte[] rgbFrames, int frameCount,
                                      int width, int height,
                                      int bgThreshold, int[] outLedCount);
}
