package com.garnorex.serviceinterface.event;

/**
 * Posted with the MQTT connection state.
 */
public class MqttStatusEvent {

    public boolean connected;

    public MqttStatusEvent(boolean connected) {
        this.connected = connected;
    }
}
