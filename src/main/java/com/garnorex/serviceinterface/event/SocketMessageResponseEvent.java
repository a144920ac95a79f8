package com.garnorex.serviceinterface.event;

/**
 * A message received on a TCP socket session, for the page.
 */
public class SocketMessageResponseEvent {

    private final String sessionId;
    private final String message;

    public SocketMessageResponseEvent(String sessionId, String message) {
        this.sessionId = sessionId;
        this.message = message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }
}
