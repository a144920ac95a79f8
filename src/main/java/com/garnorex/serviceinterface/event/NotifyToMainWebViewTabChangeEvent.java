package com.garnorex.serviceinterface.event;

import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

/**
 * Tells the main web view of a tab change: CoreActivity calls service/action with data; the reply goes to listener, if any.
 */
public class NotifyToMainWebViewTabChangeEvent {

    private final String service;
    private final String action;
    private final String data;
    private final OnBridgeRespListener listener;

    public NotifyToMainWebViewTabChangeEvent(String service, String action, String data, OnBridgeRespListener listener) {
        this.service = service;
        this.action = action;
        this.data = data;
        this.listener = listener;
    }

    public String getService() {
        return service;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public OnBridgeRespListener getListener() {
        return listener;
    }
}
