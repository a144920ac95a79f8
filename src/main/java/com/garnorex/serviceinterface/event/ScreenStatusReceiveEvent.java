package com.garnorex.serviceinterface.event;

/**
 * Posted when the screen turns on (true) or off (false).
 */
public class ScreenStatusReceiveEvent {

    public boolean screenOn;

    public ScreenStatusReceiveEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }
}
