package com.garnorex.smartcamera.listener;

import java.util.List;

/**
 * Radar frames of a camera.
 */
public interface RadarDataCallback {
    void onRadarData(long currentTime, List allList);
}
