package com.garnorex.base.webview;

/**
 * Posted when the page reports events it did not handle ("didUnHandleEvents").
 */
public class WebViewEvent {

    private final String message;

    public WebViewEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
