package com.garnorex.serviceinterface.event;

/**
 * alertView call of the page: data is the dialog JSON (AlertDataBean), callback the id that gets
 * the button the user pressed.
 */
public class AlertEvent {

    public String callback;
    public String data;

    public AlertEvent(String callback, String data) {
        this.callback = callback;
        this.data = data;
    }
}
