package com.garnorex.serviceinterface.event;

/**
 * Posted when the multi-screen view opens (true) or closes (false); alerts are held back while it is open.
 */
public class MutiScreenStateEvent {

    public boolean state;

    public MutiScreenStateEvent(boolean state) {
        this.state = state;
    }
}
