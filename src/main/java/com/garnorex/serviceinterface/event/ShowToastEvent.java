package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to show the image toast with string resource resId.
 */
public class ShowToastEvent {

    public int resId;

    public ShowToastEvent(int resId) {
        this.resId = resId;
    }
}
