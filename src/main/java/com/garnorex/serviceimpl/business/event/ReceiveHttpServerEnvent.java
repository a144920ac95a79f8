package com.garnorex.serviceimpl.business.event;

/**
 * Posted when the cloud http server (base url) is known and can be reached; the main screen
 * then checks for upgrades.
 */
public class ReceiveHttpServerEnvent {

    public String baseUrl;

    public ReceiveHttpServerEnvent(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
