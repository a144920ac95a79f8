package com.garnorex.serviceimpl.reporters;

/**
 * Result codes of the steps of adding a device (AddDeviceStepBean).
 */
public enum AddDeviceStepCode {
    CODE_SCAN_BLE_DEVICE_TIMEOUT(1001);

    private final int code;

    AddDeviceStepCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
