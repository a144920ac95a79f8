package com.garnorex.serviceinterface.event;

import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

import org.json.JSONObject;

/**
 * Account-link result (Alexa and the like) for the page. Module "WebView" goes to WebView/onMessage
 * as {event, data}; any other module is sent whole (Gson) to System/onUserActivityRestoration.
 * target is the web view to tell (null: the main one); the transient fields stay out of the JSON.
 */
public class LinkAlexaEvent {

    private final String module;
    private final String event;
    private final JSONObject data;

    public transient WVJBWebView target;
    public transient OnBridgeRespListener onBridgeRespListener;
    public transient boolean flagOnlyNotifyCurrentWebView;

    public LinkAlexaEvent(String module, String event, JSONObject data) {
        this.module = module;
        this.event = event;
        this.data = data;
    }

    public String getModule() {
        return module;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getData() {
        return data;
    }
}
