/*
 * Callback that delivers one string on success and an error string on failure.
 */
package com.garnorex.smartcamera.kvswebrtc;

public interface StringResultCallback {

    void onSuccess(String sdpAnswer);

    void onFail(String error);
}
