package com.garnorex.smartcamera.kvswebrtc.beans;

/**
 * One radar point as drawn: its place relative to the radar's origin, its size and colours.
 */
public class RadarPointBean {
    public float x;
    public float y;
    public float radius;
    public int fillColor;
    public int strokeColor;
    public float strokeWidth;
}
