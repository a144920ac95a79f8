package com.garnorex.hummandetect;

/**
 * Region of the image where {@link HumanDetectSDK#detect} found a person, in pixels of that image
 * (built by the native library).
 */
public class DetectRoi {
    public int x;
    public int y;
    public int width;
    public int height;
}
