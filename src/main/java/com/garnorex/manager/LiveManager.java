package com.garnorex.manager;

import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;

/**
 * Live sessions kept across pages.
 */
public class LiveManager {

    private static final LiveManager INSTANCE = new LiveManager();

    public static LiveManager getInstance() {
        return INSTANCE;
    }

    /** The device of that id from the device list, or null. */
    public IpcDeviceBean refreshDevice(String deviceId) {
        for (IpcDeviceBean bean : IpcServiceImpl.ipcDeviceList) {
            if (bean.id != null && bean.id.equals(deviceId)) {
                return bean;
            }
        }
        return null;
    }
}
