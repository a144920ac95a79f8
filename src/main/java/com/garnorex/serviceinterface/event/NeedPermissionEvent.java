package com.garnorex.serviceinterface.event;

import android.app.Activity;

/**
 * Asks CoreActivity to run a job that needs a permission or an activity result. flag picks the job
 * (1 capture, 2 pick media, 3/71 location, 4 join Wi-Fi, 5 SSID, 6 BLE scan, 7 save picture,
 * 8 country, 9 BLE permission, 11 pick file, 24 enable Bluetooth, 69 phone state, 70 screenshot
 * watch, 201 save net image); msg is its parameter (JSON, SSID, callback id or URL).
 */
public class NeedPermissionEvent {

    private final int flag;
    private final String msg;
    private Activity activity;

    /** Told the Bluetooth enable result (flag 24). */
    public IBluetoothEnableStatueChange mBluetoothOpenHandler;

    public NeedPermissionEvent(int flag, String msg) {
        this.flag = flag;
        this.msg = msg;
    }

    /** For the media picker (flag 2), started from the given activity. */
    public NeedPermissionEvent(int flag, String msg, Activity activity) {
        this(flag, msg);
        this.activity = activity;
    }

    /** For the Bluetooth enable request (flag 24). */
    public NeedPermissionEvent(int flag, String msg, IBluetoothEnableStatueChange handler) {
        this(flag, msg);
        this.mBluetoothOpenHandler = handler;
    }

    public int getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public Activity getActivity() {
        return activity;
    }
}
