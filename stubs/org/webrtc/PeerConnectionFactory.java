/*
 * Imitates WebRTC's factory: initialize only hands an injected logger to Logging, whereas WebRTC
 * also loads and sets up its native library.
 */
package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC's PeerConnectionFactory (the app's custom native WebRTC build is not served):
 * initialising it injects the app's logger; it makes the stand-in PeerConnections.
 */
public class PeerConnectionFactory {

    public static class InitializationOptions {
        final Loggable loggable;
        final Logging.Severity severity;

        InitializationOptions(Loggable loggable, Logging.Severity severity) {
            this.loggable = loggable;
            this.severity = severity;
        }

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            private Loggable loggable;
            private Logging.Severity severity = Logging.Severity.LS_INFO;

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.severity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(loggable, severity);
            }
        }
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.severity);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Ignores the configuration, which WebRTC applies to the new connection.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }
}
