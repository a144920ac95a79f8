package com.garnorex.serviceinterface.event;

/**
 * Answer to a page call: CoreActivity sends message (JSON) to the callback callbackKey.
 */
public class JsBridgeCallbackEvent {

    private final String callbackKey;
    private final String message;

    public JsBridgeCallbackEvent(String callbackKey, String message) {
        this.callbackKey = callbackKey;
        this.message = message;
    }

    public String getCallbackKey() {
        return callbackKey;
    }

    public String getMessage() {
        return message;
    }
}
