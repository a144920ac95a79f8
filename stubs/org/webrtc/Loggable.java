package org.webrtc;

/**
 * Stand-in for the Loggable of the app's custom WebRTC build (not served): messages of the Java side,
 * and of the native side (onJNILogMessage, this build's own).
 */
public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);

    void onJNILogMessage(String message, Logging.Severity severity, String tag);
}
