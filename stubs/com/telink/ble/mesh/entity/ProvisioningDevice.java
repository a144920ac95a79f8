// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.entity.ProvisioningDevice), a
// source module no registry serves: the device to provision and the address it is given.
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class ProvisioningDevice {

    private BluetoothDevice bluetoothDevice;
    private byte[] deviceUUID;
    private int unicastAddress;
    private byte[] authValue;
    private byte[] scanRecord;

    public ProvisioningDevice(BluetoothDevice bluetoothDevice, byte[] deviceUUID, int unicastAddress) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
    }

    /** The link's connect parameters: none for the virtual radio. */
    public Object getConnectParams() {
        return null;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    /** static OOB data; null for no OOB */
    public byte[] getAuthValue() {
        return authValue;
    }

    public void setAuthValue(byte[] authValue) {
        this.authValue = authValue;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
