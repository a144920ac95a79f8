package com.garnorex.serviceinterface.event;

/**
 * Asks the live view of one device to clear its radar map.
 */
public class DeleteRadarMapEvent {

    private final String deviceId;

    public DeleteRadarMapEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
