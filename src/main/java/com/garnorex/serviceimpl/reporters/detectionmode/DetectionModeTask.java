/*
 * Holds one detection mode command as public fields that the caller fills in. start assigns an id
 * that is unique within the process, and complete sends one ELK entry under the task's event, at a
 * level chosen by the result code.
 */
package com.garnorex.serviceimpl.reporters.detectionmode;

import com.garnorex.log.elk.ElkLogBuilder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One detection mode command to a sensor light: the send outcome recorded by
 * MeshSendResultReporter, reported to ELK when complete.
 */
public class DetectionModeTask {

    /** Result codes of a detection mode task. */
    public interface DetectionTaskListener {
        int CODE_SEND_SUCCESS = 0;
        int CODE_BLE_SEND_FAIL = 1;
        int CODE_SEND_FAIL_ABANDONED = 2;
        int CODE_BLE_SEND_TIMEOUT = 3;
    }

    /**
     * The counter is shared by all instances and starts at 1, and getAndIncrement keeps ids unique
     * across threads.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    public long startTime;
    public String key;
    public String macAddress;
    public Object value;
    public String event;
    public long taskId;
    public DetectionTaskListener listener;
    /**
     * Starts at -1, which matches none of the listener codes, so completing without setting a
     * result is logged as an error.
     */
    public int resultCode = -1;
    public int sequenceNumber;

    public void start() {
        taskId = nextId.getAndIncrement();
    }

    public void complete() {
        // The duration is measured from startTime, so startTime must be set before complete is
        // called.
        ElkLogBuilder.create(getClass()).setModule("BleMesh").setEvent(event)
                .setLevel(resultCode == DetectionTaskListener.CODE_SEND_SUCCESS ? "info" : "error")
                .addField("taskId", taskId)
                .addField("mac", macAddress)
                .addField("value", String.valueOf(value))
                .addField("resultCode", resultCode)
                .addField("sequenceNumber", sequenceNumber)
                .addField("timeConsuming", System.currentTimeMillis() - startTime)
                .build().report();
    }
}
