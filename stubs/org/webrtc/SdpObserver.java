package org.webrtc;

/**
 * Stand-in for WebRTC's SdpObserver (the app's custom native WebRTC build is not served): the outcome of
 * creating or setting a session description.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
