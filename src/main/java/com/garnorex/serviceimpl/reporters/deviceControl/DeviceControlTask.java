/*
 * Describes one control command as public fields set by a task manager. finish sends a single ELK
 * entry under the event chosen by event(), at info level only for CODE_SEND_SUCCESS and at error
 * level otherwise, with the time elapsed since startTime. Subclasses such as GroupControlTask
 * change only the event name.
 */
package com.garnorex.serviceimpl.reporters.deviceControl;

import com.garnorex.log.elk.ElkLogBuilder;

import fendevex.util.MeshConstants;

/**
 * One device control command: its target, the send outcome recorded by MeshSendResultReporter and
 * the final result, reported to ELK when finished.
 */
public class DeviceControlTask {

    /**
     * Each code pairs a number with a text, and finish reports only the text, as the entry's
     * message.
     */
    public enum ResultCode {
        CODE_SEND_SUCCESS(0, "send success"),
        CODE_BLE_SEND_FAIL(1, "ble send fail"),
        CODE_SEND_FAIL_ABANDONED(2, "send abandoned"),
        CODE_BLE_SEND_TIMEOUT(3, "ble send timeout"),
        CODE_SEND_FAIL_NOT_CONNECTED(4, "mesh not connected");

        private final int code;
        private final String desc;

        ResultCode(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    public long taskId;
    public long startTime;
    public String target;
    public int modelId;
    public Object value;
    public ResultCode resultCode;
    public int sequenceNumber;

    /**
     * A null resultCode counts as not successful, so it is reported at error level with the
     * message "no result".
     */
    public void finish() {
        ElkLogBuilder.create(getClass()).setModule("BleMesh").setEvent(event())
                .setLevel(resultCode == ResultCode.CODE_SEND_SUCCESS ? "info" : "error")
                .addField("taskId", taskId)
                .addField("target", target)
                .addField("modelId", modelId)
                .addField("value", String.valueOf(value))
                .addField("sequenceNumber", sequenceNumber)
                .addField("timeConsuming", System.currentTimeMillis() - startTime)
                .setMessage(resultCode != null ? resultCode.getDesc() : "no result")
                .build().report();
    }

    /** The ELK event the finished task is reported under. */
    protected String event() {
        // Overriding this lets a subclass reuse finish under its own event name.
        return MeshConstants.EVENT_DEVICE_CONTROL;
    }
}
