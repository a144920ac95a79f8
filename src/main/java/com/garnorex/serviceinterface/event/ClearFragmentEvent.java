package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to remove the video fragment of one device, or all state when the id is empty.
 */
public class ClearFragmentEvent {

    private final String deviceId;

    public ClearFragmentEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
