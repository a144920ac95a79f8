package com.garnorex.bean;

import com.garnorex.sender.RhythmSender;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * A device (or group) following the music rhythm, with the sender of its transport. send, start and
 * stop do nothing unless a device type overrides them.
 */
public abstract class IRhyDevice {
    protected String id;
    protected String name;
    protected JSONObject config;
    /** Group id when isGroup, else the device's mac. */
    private String rhyId;
    protected boolean isGroup;
    protected RhythmSender sender;
    public AtomicBoolean isRunning = new AtomicBoolean(false);

    public IRhyDevice(String id, String name, JSONObject config) {
        this.id = id;
        this.name = name;
        this.config = config;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setRhyId(String rhyId) {
        this.rhyId = rhyId;
    }

    public String getRhyId() {
        return rhyId;
    }

    public void send() {
    }

    public void start() {
    }

    public void stop() {
    }
}
