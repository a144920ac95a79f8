package com.garnorex.serviceinterface.event;

/**
 * Generic bridge event: key names the receiver ("SystemEvent", "NavigatorEvent", "TabBarEvent",
 * "AdvertEvent", ...), action the job, callBackKey the page's callback id, data the payload.
 */
public class Event<T> {

    private final String key;
    private final String callBackKey;
    private final String action;
    private final T data;

    public Event(String key, String callBackKey, String action, T data) {
        this.key = key;
        this.callBackKey = callBackKey;
        this.action = action;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public String getCallBackKey() {
        return callBackKey;
    }

    public String getAction() {
        return action;
    }

    public T getData() {
        return data;
    }
}
