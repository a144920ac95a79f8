package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: generic BLE devices (C075)
 */
public interface BleC075Service extends IProvider {
    /** Connection result of a queued connect request; callers only hold it. */
    interface CommonBleConnectCallback {
    }

    /** Starts a BLE scan; the only caller passes false. */
    void scan(boolean flag);
}
