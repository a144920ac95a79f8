/*
 * Immutable carrier of one message: the topic and the body are fixed at construction and only read
 * back through the getters.
 */
package com.garnorex.serviceinterface.event;

/**
 * An MQTT message for the page (MQTT/pushMessage).
 */
public class MqttMessageArrivedEvent {

    private final String topic;
    private final String message;

    public MqttMessageArrivedEvent(String topic, String message) {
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
