/*
 * Implements the AI chat service registered at "/aiChatService/aiChat". handleData picks a bridge
 * command by controlName: it either opens the chat activity or shows or hides a floating input bar
 * through a helper that is created on first use. The nativeCallJs methods evaluate a script in the
 * current activity and return the cleaned result through the given listener. onEffectPreview and
 * onMessage post a JsCallH5ByNativeEvent on the EventBus under the "AiChat" name. openAiChat packs
 * its parameters into the intent extras that AIChatActivity reads in initData.
 */
package com.garnorex.aichat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.aichat.activity.AIChatActivity;
import com.garnorex.aichat.util.AiInputFloatHelper;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.serviceinterface.AIChatService;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.listener.OnBridgeRespListener;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/aiChatService/aiChat")
public class AiChatServiceImpl implements AIChatService {

    /**
     * Created by getUtil on first access, so the showInputBar and hideInputBar commands both act
     * on the same helper instance.
     */
    private AiInputFloatHelper util;

    public AiInputFloatHelper getUtil() {
        if (util == null) {
            util = new AiInputFloatHelper();
        }
        return util;
    }

    @Override
    public void init(Context context) {
        Timber.tag("BCDE").i("AiChat init");
    }

    private static void logToTimber(String value) {
        Timber.tag("AiServiceImpl").i(value);
    }

    /**
     * A controlName that matches none of the three cases does nothing. In both JSON branches a
     * missing aiType falls back to "luaEffect".
     */
    @Override
    public void handleData(String action, Activity activity, String controlName, String eventJson) {
        String deviceId;
        String groupId;
        String aiType;
        switch (controlName) {
            case "open":
                try {
                    // Malformed eventJson throws here and is caught below, so no activity is
                    // started.
                    JSONObject json = new JSONObject(eventJson);
                    deviceId = json.optString("deviceId");
                    String roomId = json.optString("roomId");
                    aiType = json.optString("aiType","luaEffect");
                    groupId = json.optString("groupId","");

                    // When "dialogues" is absent, optJSONArray gives null and openAiChat turns it
                    // into an empty string extra.
                    openAiChat(activity, roomId, deviceId, groupId, aiType, json.optJSONArray("dialogues"));

                } catch (Exception e) {
                    logToTimber("open ai fail:" + e.getMessage());
                }
                break;
            case "showInputBar":
                // As in the open branch, exceptions here are only logged.
                try {
                    logToTimber("showInputBar");
                    JSONObject json = new JSONObject(eventJson);
                    deviceId = json.optString("deviceId");
                    aiType = json.optString("aiType","luaEffect");
                    groupId = json.optString("groupId");
                    getUtil().show2(activity, groupId, deviceId, aiType);
                } catch (Exception e) {
                    logToTimber("showInputBar fail:" + e.getMessage());
                }

                break;
            case "hideInputBar":
                logToTimber("hideInputBar");
                getUtil().hide2();
                break;
        }
    }

    static void logInfo(String msg) {
        logToTimber(msg);
    }

    @Override
    public void nativeCallJsGetCurrentRoom(OnBridgeRespListener respListener) {
        // The WebView returns the result JSON-encoded, so a stored id comes back with quotes, and
        // these are stripped below. For example, "\"42\"" becomes 42. A value that is not quoted
        // is passed on unchanged.
        String jsResult = "window.sessionStorage.getItem('currentRoomId')";
        AppUtils.evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getCurrentActivity(), jsResult, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                // Assumes the callback value is a String, and any other type fails this cast.
                onRoomIdReceived((String) o);
            }

            public void onRoomIdReceived(String receivedValue) {
                String roomId = receivedValue;

                // Strip the surrounding quotes of the JSON string result
                if (receivedValue != null && receivedValue.startsWith("\"") && receivedValue.endsWith("\"")) {
                    roomId = receivedValue.substring(1, receivedValue.length() - 1);
                }
                AiChatServiceImpl.logInfo("roomId:" + roomId + ",response roomid:" + receivedValue);
                // The error argument is always null, even when no room id was found.
                respListener.onResult(roomId, null);
            }
        });
    }

    @Override
    public void nativeCallJsGetRooms(OnBridgeRespListener respListener) {
        // The script value is expected to be a JSON object whose values are room objects. The keys
        // are dropped and only the values are collected into an array. For example,
        // {"a":{...},"b":{...}} becomes [{...},{...}].
        String jsResult = "window.store.room.data";
        AppUtils.evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getCurrentActivity(), jsResult, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                onRoomsReceived((String) o);
            }

            public void onRoomsReceived(String receivedValue) {
                // If the result is not a JSON object, the listener gets an empty array.
                try {
                    JSONObject originalJson = new JSONObject(receivedValue);
                    JSONArray roomArray = new JSONArray();
                    Iterator<String> keys = originalJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        roomArray.put(originalJson.optJSONObject(key));
                    }
                    // Elements follow the iteration order of keys(), which is not necessarily the
                    // order of the page's object.
                    respListener.onResult(roomArray.toString(), null);
                } catch (Exception e) {
                    AiChatServiceImpl.logInfo("get rooms fail:" + e.getMessage());
                    respListener.onResult(new JSONArray().toString(), null);
                }
            }
        });
    }

    @Override
    public void onEffectPreview(JSONObject msg) {
        EventBus.getDefault().post(new JsCallH5ByNativeEvent(
                "AiChat",
                "onEffectPreview",
                msg.toString()
        ));
    }

    @Override
    public void onMessage(JSONObject msg) {
        EventBus.getDefault().post(new JsCallH5ByNativeEvent(
                "AiChat",
                "onMessage",
                msg.toString()
        ));
    }

    /**
     * Carries the listener on the event, so whoever handles the event can answer this specific
     * message.
     */
    @Override
    public void onMessage(JSONObject msg, OnBridgeRespListener listener) {
        EventBus.getDefault().post(new JsCallH5ByNativeEvent(
                "AiChat",
                "onMessage",
                msg.toString(),
                listener
        ));
    }

    @Override
    public void openAiChat(Activity activity, String roomId, String deviceId, String groupId,String aiType, JSONArray json) {
        // The dialogues extra is never null. It holds either the array's JSON text or "".
        activity.startActivity(
                new Intent(
                        activity, AIChatActivity.class
                )
                        .putExtra("deviceId", deviceId)
                        .putExtra("roomId", roomId)
                        .putExtra("groupId", groupId)
                        .putExtra("aiType", aiType)
                        .putExtra("dialogues", json != null ? json.toString() : "")
        );
    }
}
