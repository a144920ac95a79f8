package com.garnorex.serviceinterface.event;

/**
 * The location the user picked on the map (JSON), for the page.
 */
public class OnLocationPickChangeEvent {

    public String data;

    public OnLocationPickChangeEvent(String data) {
        this.data = data;
    }
}
