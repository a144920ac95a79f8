/*
 * ARouter provider contract for looking up router info by name and handling typed requests, both
 * keyed by callback ID.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc:  Wi-Fi连接
 */
public interface WiFiService extends IProvider {
    void getRouterInfo(String routerName, String callbackid);

    void handleData(String type, Activity _this, String data, String callbackid);
}
