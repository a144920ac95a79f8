package com.garnorex.serviceinterface;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.combeans.MqttMessageConfigBean;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * @Desc: the app's MQTT connection
 */
public interface LDSBaseMqttService extends IProvider {
    /** Outcome of one publish. */
    interface MqttActionHandler {
        void onActionSuccess(String topic, JSONObject response);

        void onActionFail(int errorCode, String topic, String errorMsg);
    }

    /**
     * (Re)connects. The app passes null params and reason "reconnect" when it comes back to the
     * foreground.
     */
    void init(Context context, String params, String reason);

    void publish(String topic, MqttMessageConfigBean config, JSONObject message, MqttActionHandler handler);

    /** 1 connected, anything else not. */
    int getMqttConnectStatue();

    /** The full IPC device list, fetched over MQTT. */
    Observable<JSONObject> getFullIpcDevicesJson();
}
