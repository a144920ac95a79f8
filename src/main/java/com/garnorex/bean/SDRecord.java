package com.garnorex.bean;

/**
 * A recording on the camera's SD card: its start time (ms) and whether it is checked in edit mode.
 */
public class SDRecord {
    private final long timestamp;
    private boolean check;

    public SDRecord(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
