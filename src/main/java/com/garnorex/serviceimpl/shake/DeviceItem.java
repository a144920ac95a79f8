/*
 * Holds one mesh device's display snapshot and works out its supported features from the
 * device-info cache keyed by its MAC. Only the switch state can change after construction.
 */
package com.garnorex.serviceimpl.shake;

import java.util.ArrayList;
import java.util.List;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;

public class DeviceItem {


    private String name;
    private String mac;
    private String version;
    private int battery;
    private boolean online;
    private int switchState;

    public DeviceItem(String name, String mac, String version, int battery, boolean online, int switchState) {
        this.name = name;
        this.mac = mac;
        this.version = version;
        this.battery = battery;
        this.online = online;
        this.switchState = switchState;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * Builds a new list on each call from the cached record for this MAC, so the result follows
     * the cache rather than fields stored here. Entries are added in a fixed order, battery record
     * first.
     */
    public List<DeviceFunction> getSupportedFunctions() {
        List<DeviceFunction> supportedFunctions = new ArrayList<>();
        DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
        if (deviceInfo.supportBatteryChargeRecord) {
            supportedFunctions.add(DeviceFunction.FUNCTION_BATTERY_RECORD);
        }
        if (deviceInfo.cachePrivateGroupControlInfo.support) {
            supportedFunctions.add(DeviceFunction.FUNCTION_PRIVATE_GROUP_CONTROL);
        }
        return supportedFunctions;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getSwitchState() {
        return switchState;
    }

    public String getVersion() {
        return version;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The adapter treats 1 as on and stores 1 or 0 here when the row's switch is flipped.
     */
    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }
}
