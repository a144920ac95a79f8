package com.garnorex.smartcamera.kvswebrtc;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Used where an SdpObserver is required but the outcome needs no handling. Both success callbacks
 * do nothing.
 */
public class SdpLogObserver implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onSetSuccess() {

    }

    @Override
    public void onCreateFailure(String error) {
        new StringBuilder().append("onCreateFailure(): Error=").append(error);
    }

    @Override
    public void onSetFailure(String error) {
        new StringBuilder().append("onSetFailure(): Error=").append(error);
    }
}
