/*
 * Receives WebRTC log output. Every Java-side message goes to the debug log, while native messages
 * are logged and reported through LogReportManager only at transport-error severity.
 */
package com.garnorex.smartcamera.kvswebrtc;

import com.garnorex.smartcamera.logreport.LogReportManager;

import org.webrtc.Loggable;
import org.webrtc.Logging;

import timber.log.Timber;

/**
 * webrtc 底层日志监听
 */
class WebRtcLogListener implements Loggable {
    @Override
    public void onJNILogMessage(String s, Logging.Severity severity, String s1) {
        // Native messages of any other severity are dropped.
        if (severity == Logging.Severity.LS_TRANSPORT_ERROR) {
            Timber.tag("KVSWebRTCChannel").d("PeerConnectionFactory error: " + s + "  class: " + s1);
            LogReportManager.getInstance().reportEvent("", "", "PeerConnection error", "class=" + s1 + "  error=" + s);
        }
    }

    @Override
    public void onLogMessage(String s, Logging.Severity severity, String s1) {
        Timber.tag("webrtc java").d("message: "+s+"  tag: "+s1);
    }
}
