package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: generic BLE devices (C075)
 */
public interface BleC075Service extends IProvider {
    /** Connection result of a queued connect request. */
    interface CommonBleConnectCallback {
        void onConnectResult(String mac, boolean connected);
    }

    /** Starts a BLE scan (false, the only caller's value) or stops it (true). */
    void scan(boolean flag);

    /** The page's Bluetooth actions: stopScan, connect, disconnect, one-key reset steps. */
    void handleData(String type, Activity _this, String data, String callbackid);
}
