/*
 * Declares the AI chat feature as an ARouter provider, so callers look it up through routing
 * rather than a class reference. Methods that take an OnBridgeRespListener hand their answer to
 * that listener, since they return nothing.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AIChatService extends IProvider {


    void openAiChat(Activity activity, String title, String apiHost, String roomId, String source, JSONArray roomHistory);

    void onMessage(JSONObject msg, OnBridgeRespListener respListener);

    void nativeCallJsGetRooms(OnBridgeRespListener respListener);
    void nativeCallJsGetCurrentRoom(OnBridgeRespListener respListener);

    void onEffectPreview(JSONObject msg);
    /**
     * This overload takes no listener, so no reply can be passed back through one.
     */
    void onMessage(JSONObject msg);

    void handleData(String action, Activity activity, String s, String data);
}
