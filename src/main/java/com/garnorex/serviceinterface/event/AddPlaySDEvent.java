package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to show SD card playback of a camera; data is the page's JSON.
 */
public class AddPlaySDEvent {

    private final String data;

    public AddPlaySDEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
