package com.garnorex.serviceinterface.event;

/**
 * WeChat login answer: url is the token exchange request CoreActivity sends.
 */
public class WxResponseEvent {

    private final String url;

    public WxResponseEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
