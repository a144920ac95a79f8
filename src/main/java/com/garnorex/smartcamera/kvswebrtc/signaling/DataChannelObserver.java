package com.garnorex.smartcamera.kvswebrtc.signaling;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * What the data channel of a camera's WebRTC connection reports.
 */
public interface DataChannelObserver {
    void onChannelReady();

    void onChannelMessage(byte[] bytes);

    void onError(String error);

    void onIceConnectionChange(PeerConnection.IceConnectionState state);

    void onChannelState(DataChannel.State state);
}
