package com.garnorex.newui.repos;

import com.garnorex.newui.cloud_play_back.repos.beans.LDSBaseBean;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;

import io.reactivex.Observable;

/**
 * Wakes a low-power camera up (or lets it sleep) through its connection.
 */
public class DeviceWakeUpRepos {

    public Observable<LDSBaseBean> wakeUp(String deviceId, boolean wake) {
        return Observable.fromCallable(() -> {
            LDSBaseBean bean = new LDSBaseBean();
            bean.code = IpcServiceImpl.wakeUp(deviceId, wake) ? 200 : 500;
            return bean;
        });
    }
}
