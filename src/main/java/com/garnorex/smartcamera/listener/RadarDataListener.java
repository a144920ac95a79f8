package com.garnorex.smartcamera.listener;

import com.garnorex.smartcamera.kvswebrtc.beans.RadarPoint;

import java.util.List;

/**
 * Points parsed from a camera's radar bytes.
 */
public interface RadarDataListener {
    void onRadarData(long timestamp, List<RadarPoint> points);
}
