/*
 * Callback with a no-argument success and an integer error code on failure.
 */
package com.garnorex.smartcamera.kvswebrtc;

public interface StatusCallback {

    void onSuccess();

    void onError(int error);
}
