package com.garnorex.serviceinterface.event;

/**
 * Connection state of the native MQTT client: 1 connected, anything else not.
 */
public class NativeMqttStatusChangeEvent {

    private final int state;

    public NativeMqttStatusChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
