/*
 * Holds one queued connection request: its connect parameters, the keys naming the task and its
 * callback, and the callback proxy that will be used while the task waits.
 */
package com.garnorex.serviceimpl.blec075.ldsblecaches;

import com.garnorex.serviceinterface.BleC075Service;

/**
 * 请求连接任务实体，任务排队时所持有<br>
 */
public class LdsConnectDeviceTaskItem {
    public String callbackKey = "";
    public LdsRequestConnectConfigBean connectRequestParam;
    public String taskId = "";
    /**
     * Unlike the other fields, this one is package-private and has no default, so it stays null
     * until code in this package sets it.
     */
    BleC075Service.CommonBleConnectCallback callbackProxy;

    @Override
    public String toString() {
        return "LDSConnectDeviceTaskItem{" +
                "callbackKey='" + callbackKey + '\'' +
                ", connectRequestParam=" + connectRequestParam +
                ", taskId='" + taskId + '\'' +
                ", _callbackProxyForWaitingTask=" + callbackProxy +
                '}';
    }
}
