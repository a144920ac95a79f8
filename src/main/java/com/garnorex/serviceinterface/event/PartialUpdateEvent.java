package com.garnorex.serviceinterface.event;

/**
 * A partial device update from MQTT; data is JSON with id and props or extensions.
 */
public class PartialUpdateEvent {

    private final String data;

    public PartialUpdateEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
