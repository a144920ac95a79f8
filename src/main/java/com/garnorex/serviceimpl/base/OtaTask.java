package com.garnorex.serviceimpl.base;

/**
 * Posted on the EventBus when a BLE scan fails to start; errorCode is the
 * ScanCallback.SCAN_FAILED_* code.
 */
public class OtaTask {

    public int errorCode;

    public OtaTask(int errorCode) {
        this.errorCode = errorCode;
    }
}
