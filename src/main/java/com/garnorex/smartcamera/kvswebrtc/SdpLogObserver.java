/*
 * SdpObserver that ignores successful create and set results and writes only failures, with their
 * error text, to the Android error log.
 */
package com.garnorex.smartcamera.kvswebrtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class SdpLogObserver implements SdpObserver {

    private static final String TAG = "SdpLogObserver";

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onSetSuccess() {

    }

    /**
     * The callback name in the message tells create failures apart from set failures.
     */
    @Override
    public void onCreateFailure(String error) {
        Log.e(TAG, new StringBuilder().append("onCreateFailure(): Error=").append(error).toString());
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(TAG, new StringBuilder().append("onSetFailure(): Error=").append(error).toString());
    }
}
