package com.garnorex.smartcamera.kvswebrtc.signaling.tyrus;

/**
 * The holder of the signaling's owner (the live presenter); it declares no callbacks.
 */
public interface SignalingCallback {
}
