// Stands in for the Telink SIG Mesh library's fork-only com.telink.ble.mesh.entity.NetworkingDeviceWrapper,
// a source module no registry serves: one unprovisioned device read from an advert.
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

import fendevex.model.NetworkingDevice;

public class NetworkingDeviceWrapper {

    public BluetoothDevice bluetoothDevice;

    /** 16-byte device UUID from the provisioning service data */
    public byte[] deviceUUID;

    public NetworkingDevice networkingDevice;

    /** product id the advert carries, hex */
    public String meshDeviceId;

    /** mac without colons */
    public String mac;

    /** the whole advert, hex */
    public String advertisingData;

    public byte[] scanRecord;
}
