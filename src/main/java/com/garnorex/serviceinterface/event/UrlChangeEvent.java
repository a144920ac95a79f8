package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity to load url in the main web view.
 */
public class UrlChangeEvent {

    public String url;

    public UrlChangeEvent(String url) {
        this.url = url;
    }
}
