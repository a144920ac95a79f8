/*
 * Immutable event holder: all four fields are set once in a constructor and are only read back
 * through the getters.
 */
package com.garnorex.serviceinterface.event;

import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

/**
 * Native call to the page: CoreActivity calls handler service/action with data; the page's reply goes to listener, if any.
 */
public class JsCallH5ByNativeEvent {

    private final String service;
    private final String action;
    private final String data;
    private final OnBridgeRespListener listener;

    public JsCallH5ByNativeEvent(String service, String action, String data) {
        // The three-argument form delegates with a null listener, so getListener returns null for
        // events built this way.
        this(service, action, data, null);
    }

    public JsCallH5ByNativeEvent(String service, String action, String data, OnBridgeRespListener listener) {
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
