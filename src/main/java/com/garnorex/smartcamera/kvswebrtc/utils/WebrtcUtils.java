package com.garnorex.smartcamera.kvswebrtc.utils;

/**
 * WebRTC helpers.
 */
public class WebrtcUtils {

    private static final Object EGL_CONTEXT = new Object();

    /** The EGL context the WebRTC renderers share (the stand-in renders nothing). */
    public static Object getEglContext() {
        return EGL_CONTEXT;
    }
}
