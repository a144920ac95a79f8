package org.webrtc;

/**
 * Stand-in for WebRTC's RendererCommon (the app's custom native WebRTC build is not served):
 * only the scaling types the app names.
 */
public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}
