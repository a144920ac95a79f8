package com.garnorex.newui.cloud_play_back.repos.beans;

/**
 * One cloud event as its detail answers it: device name, time (epoch millis as text), picture and
 * the event types, comma-separated.
 */
public class EventItemDetailBean {
    private String deviceName;
    private String eventTime;
    private String picUrl;
    private String eventType;

    public String getDeviceName() {
        return deviceName;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getEventType() {
        return eventType;
    }
}
