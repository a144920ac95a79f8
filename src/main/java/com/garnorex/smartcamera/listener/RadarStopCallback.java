package com.garnorex.smartcamera.listener;

/**
 * Result of stopping the radar.
 */
public interface RadarStopCallback {
    void onSuccess();

    void onFailure(int code);
}
