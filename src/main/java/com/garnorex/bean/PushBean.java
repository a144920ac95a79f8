package com.garnorex.bean;

/**
 * Capabilities of a camera model.
 */
public class PushBean {

    public boolean PTZ;
    /** Directions the PTZ can turn: up, down, left, right (1 = can). */
    public int[] PTZDirection;
    public boolean siren;
    public boolean tracing;
    public boolean light;
    public boolean multiLight;
    public boolean radar;
    public boolean lowPower;
    public boolean focus;
    public boolean activityZoneConfig;
    public boolean privacyConfig;
    public int[] resolution;
    public float aspectRatio;
    public int fillMode;
    public float radarRadius;
    private int minRes;
    private int maxRes;

    public void setMin_res(int res) {
        minRes = res;
    }

    public void setMax_res(int res) {
        maxRes = res;
    }
}
