package com.garnorex.serviceinterface.event;

/**
 * Posted when the talk microphone opens (true) or closes (false); back is blocked while open.
 */
public class MicrophoneStateEvent {

    public boolean state;

    public MicrophoneStateEvent(boolean state) {
        this.state = state;
    }
}
