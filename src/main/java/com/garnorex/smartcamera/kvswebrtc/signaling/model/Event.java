package com.garnorex.smartcamera.kvswebrtc.signaling.model;

/**
 * A message of the signaling: its type and payload.
 */
public class Event {
    public String messageType;
    public String messagePayload;

    public Event(String messageType, String messagePayload) {
        this.messageType = messageType;
        this.messagePayload = messagePayload;
    }
}
