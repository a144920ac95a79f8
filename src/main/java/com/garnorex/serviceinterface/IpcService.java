package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;

import org.json.JSONObject;

/**
 * @Desc: IP cameras
 */
public interface IpcService extends IProvider {
    /**
     * Replaces the camera list with the full device JSON fetched over MQTT. Both flags are false
     * from the widgets; their meaning is not known from the callers.
     */
    void actualFullUpdateByNativeMqtt(JSONObject devicesJson, boolean flag1, boolean flag2);

    /** Closes every live/playback connection. */
    void disconnectAll();

    void onNetWorkChange(NetWorkStatusEvent event);
}
