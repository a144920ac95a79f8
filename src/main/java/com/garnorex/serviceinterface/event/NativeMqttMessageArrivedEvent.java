package com.garnorex.serviceinterface.event;

/**
 * An MQTT message of the native MQTT client, for the page (Mqtt/onMessage); message must be a JSON object.
 */
public class NativeMqttMessageArrivedEvent {

    private final String topic;
    private final String message;

    public NativeMqttMessageArrivedEvent(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
