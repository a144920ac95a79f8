/*
 * Declares an ARouter provider that is also an LDSService, handling BLE actions and per-device
 * work keyed by a business device id string.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface BleBusinessService extends IProvider, LDSService {

    void handleData(Activity activity, String action, String CallID, String data);

    /**
     * 处于连接状态时，检查续传情况
     */
    void bleConnectedCheckContinueOTA(String businessDevId);

    void reset(String businessDevId);

    void onClientConnectDisConnect(String businessDevId);

    void disConnectAllDevices();
}
