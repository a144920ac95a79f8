package com.garnorex.serviceinterface.event;

/**
 * Posted when the app comes to the front (true) or goes to the back (false).
 */
public class BackAndFrontChangeEvent {

    public boolean isFrontFlag;

    public BackAndFrontChangeEvent(boolean isFrontFlag) {
        this.isFrontFlag = isFrontFlag;
    }
}
