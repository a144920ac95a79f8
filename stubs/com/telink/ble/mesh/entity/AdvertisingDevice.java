// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.entity.AdvertisingDevice), a source
// module no registry serves: one advertisement heard by a scan (the device, its signal, its record).
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class AdvertisingDevice {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public AdvertisingDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }
}
