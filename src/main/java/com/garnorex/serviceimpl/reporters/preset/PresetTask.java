/*
 * Carries one preset command's key, target, value and start time while the command is open, then
 * writes a single ELK record when PresetTaskManager closes it. The manager sets the outcome first,
 * and finish works out the level and the elapsed time at that moment. The level is "info" only for
 * CODE_SUCCESS and "error" otherwise, including when no result was set.
 */
package com.garnorex.serviceimpl.reporters.preset;

import com.garnorex.log.elk.ElkLogBuilder;

/**
 * One preset effect command to a device or a group: the send outcome recorded by
 * MeshSendResultReporter, reported to ELK.
 */
public class PresetTask {

    /**
     * finish sends only desc, as the record's message; the int code is not part of the report.
     */
    public enum ResultCode {
        CODE_SUCCESS(0, "send success"),
        CODE_BLE_SEND_FAIL(1, "ble send fail"),
        CODE_SEND_FAIL_ABANDONED(2, "send abandoned"),
        CODE_BLE_SEND_TIMEOUT(3, "ble send timeout");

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

    public String key;
    public long startTime;
    public String target;
    public Object value;
    public String event;
    public ResultCode resultCode;
    public int sequenceNumber;

    /**
     * timeConsuming is measured when finish runs, from the startTime that addTask set. A null
     * resultCode gives the message "no result". value goes through String.valueOf, so a null value
     * is reported as "null", and sequenceNumber is reported as it stands, 0 if nothing set it.
     */
    public void finish() {
        ElkLogBuilder.create(getClass()).setModule("BleMesh").setEvent(event)
                .setLevel(resultCode == ResultCode.CODE_SUCCESS ? "info" : "error")
                .addField("target", target)
                .addField("value", String.valueOf(value))
                .addField("sequenceNumber", sequenceNumber)
                .addField("timeConsuming", System.currentTimeMillis() - startTime)
                .setMessage(resultCode != null ? resultCode.getDesc() : "no result")
                .build().report();
    }
}
