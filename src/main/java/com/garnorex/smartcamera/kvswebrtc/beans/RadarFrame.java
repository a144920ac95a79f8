package com.garnorex.smartcamera.kvswebrtc.beans;

/**
 * One radar report of a camera: its time and the report.
 */
public class RadarFrame {
    public long timestamp;
    public String radarInfo;

    public RadarFrame(long timestamp, String radarInfo) {
        this.timestamp = timestamp;
        this.radarInfo = radarInfo;
    }
}
