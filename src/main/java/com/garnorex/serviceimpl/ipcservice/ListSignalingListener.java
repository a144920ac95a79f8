/*
 * Holds the parameters of one list request. When signaling is ready for an offer, it starts an SDP
 * offer on the service's WebRTC peer. It passes a data channel observer that reads these fields
 * back from this object and sends the request once the channel opens.
 */
package com.garnorex.serviceimpl.ipcservice;

import com.garnorex.smartcamera.kvswebrtc.signaling.SignalingListener;
import com.garnorex.smartcamera.kvswebrtc.signaling.model.Event;
import com.garnorex.smartcamera.listener.ListResultCallback;

import java.util.List;

/**
 * Signaling listener that creates an SDP offer once signaling is ready;
 * the stored request is sent when the data channel opens.
 */
class ListSignalingListener implements SignalingListener {
    /**
     * These fields are package-visible so the data channel listener can read them.
     */
    final IpcServiceImpl service;
    final int offset;
    final int limit;
    final List items;
    final ListResultCallback callback;

    ListSignalingListener(IpcServiceImpl svc,
                          int offset,
                          int limit,
                          List items,
                          ListResultCallback cb) {
        this.service = svc;
        this.offset = offset;
        this.limit = limit;
        this.items = items;
        this.callback = cb;
    }

    @Override public void onEvent(Event event) {}
    @Override
    public void onReadyForOffer() {
        // Each call creates a new observer bound to this listener, so every offer uses the same
        // stored request.
        service.webRtcPeer.createSdpOffer(
                new ListDataChannelListener(this));
    }

    /**
     * The remaining signaling events are ignored, so none of them reaches the stored callback.
     */
    @Override public void onSignalingMessage(String s) {}
    @Override public void onStatusCode(int i) {}
    @Override public void onSignalingError(String s) {}
    @Override public void onDisconnected() {}
    @Override public void onSignalingAnswer(String s) {}
    @Override public void onClose() {}
    @Override public void onConnected() {}
    @Override public void onException(Exception e) {}
}
