package com.garnorex.serviceinterface.event;

/**
 * Posted when a Firebase push message arrives; no payload.
 */
public class FcmMessageArrivedEvent {
}
