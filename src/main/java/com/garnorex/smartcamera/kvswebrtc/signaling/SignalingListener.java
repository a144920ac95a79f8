package com.garnorex.smartcamera.kvswebrtc.signaling;

import com.garnorex.smartcamera.kvswebrtc.signaling.model.Event;

/**
 * What the signaling of a camera's WebRTC connection reports; onReadyForOffer asks for the SDP offer.
 */
public interface SignalingListener {
    void onEvent(Event event);

    void onReadyForOffer();

    void onSignalingMessage(String message);

    void onStatusCode(int statusCode);

    void onSignalingError(String error);

    void onDisconnected();

    void onSignalingAnswer(String sdpAnswer);

    void onClose();

    void onConnected();

    void onException(Exception e);
}
