package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to show the live video of a camera; data is the page's JSON (skinType, type, device).
 */
public class AddLiveEvent {

    private final String data;

    public AddLiveEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
