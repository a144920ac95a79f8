package com.garnorex.serviceimpl.bledebug.bean;

import android.bluetooth.BluetoothDevice;

import com.telink.ble.mesh.entity.AdvertisingDevice;

/**
 * One device of the BLE debug list: its mac, the advertisement it was found by and its connection
 * state (-1 idle, 0 found, 1 connecting, 2 connected, 3 connect fail).
 */
public class ConnectBean {
    public String mac;
    /** null until the device is found */
    public BluetoothDevice bluetoothDevice;
    public AdvertisingDevice advertisingDevice;
    public int state = -1;
}
