package com.garnorex.serviceinterface.event;

/**
 * State change of a TCP socket: ipKey names the socket service, statusCode 1 means connected.
 */
public class SocketStatusChangeEvent {

    private final String ipKey;
    private final int statusCode;
    private final String sessionId;

    public SocketStatusChangeEvent(String ipKey, int statusCode, String sessionId) {
        this.ipKey = ipKey;
        this.statusCode = statusCode;
        this.sessionId = sessionId;
    }

    public String getIpKey() {
        return ipKey;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getSessionId() {
        return sessionId;
    }
}
