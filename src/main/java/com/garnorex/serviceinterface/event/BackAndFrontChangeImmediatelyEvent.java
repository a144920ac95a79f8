package com.garnorex.serviceinterface.event;

/**
 * Like BackAndFrontChangeEvent, but posted at once, without waiting for the switch to settle.
 */
public class BackAndFrontChangeImmediatelyEvent {

    public boolean isFrontFlag;

    public BackAndFrontChangeImmediatelyEvent(boolean isFrontFlag) {
        this.isFrontFlag = isFrontFlag;
    }
}
