package com.garnorex.serviceinterface.event;

/**
 * Posted when video recording starts (true) or stops (false).
 */
public class RecordStateEvent {

    public boolean state;

    public RecordStateEvent(boolean state) {
        this.state = state;
    }
}
