/*
 * Pairs a callback string with a device id string, both fixed by the constructor and read only
 * through getters, since no setters exist.
 */
package com.garnorex.event;

public class KVSWebrtcDisConnectEvent {

    private String callback;

    private String deviceId;

    public KVSWebrtcDisConnectEvent(String callback, String deviceId) {
        this.callback = callback;
        this.deviceId = deviceId;
    }

    public String getCallback() {
        return callback;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
