/*
 * Holds the session id, client id, channel count and string-result callback of one playback
 * request. When signaling is ready for an offer, it starts an SDP offer on the service's WebRTC
 * peer. It passes a data channel observer that reads these fields back from this object and sends
 * the request once the channel opens.
 */
package com.garnorex.serviceimpl.ipcservice;

import com.garnorex.smartcamera.kvswebrtc.signaling.SignalingListener;
import com.garnorex.smartcamera.kvswebrtc.signaling.model.Event;
import com.garnorex.smartcamera.kvswebrtc.StringResultCallback;

/**
 * Signaling listener that creates an SDP offer once signaling is ready;
 * the stored request is sent when the data channel opens.
 */
class PlaybackSignalingListener implements SignalingListener {
    final IpcServiceImpl service;
    final String sessionId;
    final String clientId;
    final int channelCount;
    final StringResultCallback callback;

    PlaybackSignalingListener(IpcServiceImpl svc,
                              String sessionId,
                              String clientId,
                              int channelCount,
                              StringResultCallback cb) {
        this.service = svc;
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.channelCount = channelCount;
        this.callback = cb;
    }

    @Override public void onEvent(Event event) {}
    @Override
    public void onReadyForOffer() {
        // Each call creates a new observer bound to this listener, so every offer uses the same
        // stored request.
        service.webRtcPeer.createSdpOffer(
                new PlaybackDataChannelListener(this));
    }
    /**
     * The remaining signaling events are ignored, so errors and disconnects never reach the stored
     * callback.
     */
    @Override public void onSignalingMessage(String s) {}
    @Override public void onStatusCode(int v) {}
    @Override public void onSignalingError(String s) {}
    @Override public void onDisconnected() {}
    @Override public void onSignalingAnswer(String s) {}
    @Override public void onClose() {}
    @Override public void onConnected() {}
    @Override public void onException(Exception e) {}
}
