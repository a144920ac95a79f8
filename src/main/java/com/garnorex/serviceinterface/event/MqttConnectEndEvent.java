package com.garnorex.serviceinterface.event;

/**
 * Posted when the MQTT session is ended for good; the page is told to quit MQTT.
 */
public class MqttConnectEndEvent {
}
