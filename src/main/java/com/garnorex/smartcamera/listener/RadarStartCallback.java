package com.garnorex.smartcamera.listener;

/**
 * Result of starting the radar.
 */
public interface RadarStartCallback {
    void onSuccess();

    void onFailure(int code);
}
