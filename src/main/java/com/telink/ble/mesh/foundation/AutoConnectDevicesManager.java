/*
 * Keeps one shared list of discovered devices and hands them out one at a time in a repeating
 * round-robin order. Devices are added without duplicates, where two entries count as equal when
 * their Bluetooth addresses match. The next method walks a cursor through the list and wraps back
 * to the first entry after the last one.
 */
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class AutoConnectDevicesManager {

    /**
     * Cursor of the last entry returned by next; -1 means the next call starts at the first entry.
     */
    private int currentIndex = -1;
    //all of device found
    public List devices = new ArrayList<>();
    private boolean enabled = false;
    private final static AutoConnectDevicesManager instance = new AutoConnectDevicesManager();

    public static AutoConnectDevicesManager getInstance() {
        return instance;
    }

    /**
     * Duplicates are detected through AutoConnectDevice.equals, so a later entry with the same
     * address is ignored and the first entry's rssi and state are kept.
     */
    public synchronized void add(AutoConnectDevice device){
        if(!devices.contains(device)){
            devices.add(device);
        }
    }

    public static class AutoConnectDevice implements Comparable<AutoConnectDevice>{

        private BluetoothDevice device;

        private int rssi;

        private int state;

        private int index = -1;

        public int getState() {
            return state;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public int getIndex() {
            return index;
        }

        public int getRssi() {
            return rssi;
        }

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public int compareTo(AutoConnectDevice o) {
            // Orders by signal strength, strongest first: rssi -50 sorts before -70 because -50 >
            // -70 yields -1.
            return rssi > o.rssi ? -1 : rssi < o.rssi ? 1 : 0;
        }

        @Override
        public String toString() {
            return device.getAddress();
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        @Override
        public boolean equals(Object obj) {
            return ((AutoConnectDevice) obj).device.getAddress().equals(this.device.getAddress());
        }
    }

    public synchronized void clear(){
        devices.clear();
    }

    public synchronized AutoConnectDevice next() {
        if(devices.size()==0){
            return null;
        }
        // With two devices, calls return index 0 and then 1; the third call moves the cursor to 2,
        // resets it to -1 and recurses once to return index 0 again.
        currentIndex++;

        if (currentIndex < devices.size()) {
            return (AutoConnectDevice) devices.get(currentIndex);
        } else {
            currentIndex = -1;
            return next();
        }
    }
}
