package com.garnorex.combeans;

/** Options of one MQTT publish. */
public class MqttMessageConfigBean {
    /** The publish counts as done once the broker acknowledges it (no reply message awaited). */
    public boolean onlyPubAck;
}
