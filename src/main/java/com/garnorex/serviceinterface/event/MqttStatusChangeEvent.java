package com.garnorex.serviceinterface.event;

/**
 * MQTT connection state for the page: 1 connected, 0 disconnected.
 */
public class MqttStatusChangeEvent {

    private final int state;

    public MqttStatusChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
