package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc:  摄像机H5页面接口
 */
public interface SecurityService extends IProvider {
    /**
     * Shared action names; both sides must use these exact strings to match.
     */
    String ACTION_SHOW_ALARM = "showAlarm";
    String ACTION_HIDE_ALARM = "hideAlarm";

    /**
     * 处理H5调用经过桥传回的数据
     * @param type      功能
     * @param _this     Activity
     * @param data      数据
     * @param callbackid    回调事件
     */
    void handleData(String type, Activity _this, String data, String callbackid);
}
