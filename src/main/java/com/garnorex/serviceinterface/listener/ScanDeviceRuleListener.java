package com.garnorex.serviceinterface.listener;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * Decides whether a BLE scan result is the device a scan is looking for.
 */
public interface ScanDeviceRuleListener {
    boolean checkIsTarget(BluetoothDevice device, int rssi, byte[] scanRecord, ScanRecord record);
}
