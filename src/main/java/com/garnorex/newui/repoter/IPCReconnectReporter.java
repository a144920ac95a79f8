/*
 * Formats a lost-connection line, e.g. "reconnect cam1 code=-20 timeout null" for a null session,
 * and logs it through report.
 */
package com.garnorex.newui.repoter;

/**
 * Reports a lost live connection.
 */
public class IPCReconnectReporter extends LiveReporter {

    public void report(String deviceId, int code, String message, Object session) {
        report("reconnect " + deviceId + " code=" + code + " " + message + " " + session);
    }
}
