package org.webrtc;

/**
 * Stand-in for the Logging of the app's custom WebRTC build (not served): hands the messages of the
 * stand-in's "native" side (PeerConnection, DataChannel) to the injected Loggable. The custom
 * build's severity LS_TRANSPORT_ERROR marks failed transports.
 */
public class Logging {
    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE, LS_TRANSPORT_ERROR
    }

    private static volatile Loggable loggable;
    private static volatile Severity minSeverity = Severity.LS_INFO;

    static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        minSeverity = severity;
    }

    /** A message of the native side. */
    static void jni(Severity severity, String message, String tag) {
        Loggable l = loggable;
        if (l != null && severity.ordinal() >= minSeverity.ordinal()) {
            l.onJNILogMessage(message, severity, tag);
        }
    }
}
