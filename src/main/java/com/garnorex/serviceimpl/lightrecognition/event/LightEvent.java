/*
 * Immutable record of a light event's name, label and timestamp, all fixed in the constructor and
 * exposed only through getters.
 */
package com.garnorex.serviceimpl.lightrecognition.event;

public class LightEvent {
    private final String name;
    private final String label;
    private final long timestamp;

    public LightEvent(String name, String label, long timestamp) {
        this.name = name;
        this.label = label;
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
