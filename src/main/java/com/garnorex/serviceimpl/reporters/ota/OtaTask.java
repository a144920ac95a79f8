/*
 * Holds the state of one over-the-air upgrade of a single device and turns it into one ELK record
 * when the run ends. Callers fill the public fields, set startTime when the run begins, call start
 * to write a local log line, and set resultCode and resultMessage before calling finish once. The
 * record's level is "info" only for CODE_SUCCESS; any other code, or none, gives "error".
 */
package com.garnorex.serviceimpl.reporters.ota;

import com.garnorex.log.elk.ElkLogBuilder;

import fendevex.MeshLog;

/**
 * One single-device OTA run, from the request to its outcome; reported to ELK when it finishes.
 */
public class OtaTask {

    /**
     * The int code is what the ELK record carries as resultCode, and desc is the start of its
     * message.
     */
    public enum OtaResultCode {
        CODE_SUCCESS(0, "success"),
        CODE_FAIL_DOWNLOAD(1, "firmware download failed"),
        CODE_FAIL_CONNECT(2, "connect failed"),
        CODE_FAIL_DISCONNECT(3, "disconnected during upgrade");

        private final int code;
        private final String desc;

        OtaResultCode(int code, String desc) {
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

    public long startTime;
    public long lastUpdateTime;
    public String taskId;
    public String macAddress;
    public String type;
    public String extra;
    public Object value;
    public String event;
    public OtaResultCode resultCode;
    public String resultMessage;

    public void start() {
        // type is logged as the version, the same way finish reports it under the "version" field.
        MeshLog.i("OtaTask start:" + taskId + ",mac:" + macAddress + ",version:" + type);
    }

    public void finish() {
        // finish stamps lastUpdateTime itself, so timeConsuming runs from the caller's startTime
        // to the moment of the report; a startTime left at 0 makes the duration the whole current
        // clock value.
        lastUpdateTime = System.currentTimeMillis();
        // A null resultCode is reported as -1 with resultMessage alone; for example
        // CODE_FAIL_CONNECT with resultMessage "timeout" gives resultCode 2 and message "connect
        // failed timeout".
        ElkLogBuilder.create(OtaTask.class).setModule("BleMesh").setEvent(event)
                .setLevel(resultCode == OtaResultCode.CODE_SUCCESS ? "info" : "error")
                .addField("mac", macAddress)
                .addField("version", type)
                .addField("extra", extra)
                .addField("value", value)
                .addField("resultCode", resultCode != null ? resultCode.getCode() : -1)
                .addField("timeConsuming", lastUpdateTime - startTime)
                .setMessage(resultCode != null ? resultCode.getDesc() + " " + resultMessage : resultMessage)
                .build().report();
    }
}
