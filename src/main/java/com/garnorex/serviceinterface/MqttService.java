package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Looked up via ARouter; handleData gets the topic, raw payload and displayed device id.
 */
public interface MqttService extends IProvider {
    /**
     * 处理mqtt回调的数据
     * @param topicPath 接收数据的topic
     * @param mqttPayload   接收到的数据
     * @param deviceId   当前展示的设备id
     */
    void handleData(String topicPath, String mqttPayload, String deviceId);


    boolean checkMqttConnect();
}
