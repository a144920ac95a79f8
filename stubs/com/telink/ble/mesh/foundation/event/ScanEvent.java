// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.event.ScanEvent), a
// source module no registry serves: one advert seen while scanning.
package com.telink.ble.mesh.foundation.event;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import com.telink.ble.mesh.foundation.Event;

public class ScanEvent extends Event<String> {

    public static final String EVENT_TYPE_DEVICE_FOUND = "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND";

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public ScanEvent(Object sender, BluetoothDevice device, int rssi, byte[] scanRecord) {
        super(sender, EVENT_TYPE_DEVICE_FOUND);
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }
}
