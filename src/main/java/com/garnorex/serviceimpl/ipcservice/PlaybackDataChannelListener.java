/*
 * When the data channel reports OPEN, calls requestStringResult on the service's WebRTC peer. It
 * passes the session id, client id, channel count and string-result callback stored on the owning
 * signaling listener.
 */
package com.garnorex.serviceimpl.ipcservice;

import com.garnorex.smartcamera.kvswebrtc.signaling.DataChannelObserver;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * Sends the owner's stored request once the data channel is open.
 */
class PlaybackDataChannelListener implements DataChannelObserver {
    final PlaybackSignalingListener owner;

    PlaybackDataChannelListener(PlaybackSignalingListener owner) {
        this.owner = owner;
    }

    @Override public void onChannelReady() {}
    @Override
    public void onChannelMessage(byte[] bytes) {
        new StringBuilder().append("onMessage: ").append(bytes.length);
    }
    @Override public void onError(String s) {}
    @Override public void onIceConnectionChange(PeerConnection.IceConnectionState state) {}
    @Override
    public void onChannelState(DataChannel.State state) {
        // Only OPEN starts the request, and each OPEN report sends it again.
        if (state == DataChannel.State.OPEN) {
            owner.service.webRtcPeer.requestStringResult(
                    owner.sessionId,
                    owner.clientId,
                    owner.channelCount,
                    owner.callback);
        }
    }
}
