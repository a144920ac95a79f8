package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to show cloud playback of a camera; data is the page's JSON.
 */
public class AddPlayCloudEvent {

    private final String data;

    public AddPlayCloudEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
