/*
 * Bridges page actions for single device features to SIGMesh calls and turns their asynchronous
 * results into responses. handleData parses data, builds one MeshCustomcmdCallback that answers
 * the page through EventBus under callbackKey, and dispatches on the action, so the device's reply
 * later arrives through that callback. onSecurityTrigger works the other way, pushing a trigger
 * raised by the device to the page as an onEventMessage event.
 */
package com.garnorex.serviceimpl.product;

import android.app.Activity;

import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

/**
 * Product features of single device kinds: security alarm, energy saving mode and the wall
 * washer light source. Page actions go to the device; the device's security trigger goes to the
 * page as an onEventMessage event.
 */
public class ProductInfo2 {

    public void handleData(Activity activity, final String callbackKey, final String action, String data) {
        try {
            // Null or empty data is parsed as "{}", so mac and groupId become empty strings and
            // the numeric fields fall back to their defaults.
            JSONObject json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
            String mac = json.optString("mac");
            String groupId = json.optString("groupId");
            // The callback captures mac and action, so a success carries the mac plus the value
            // under the name valueName picks. For example, getEnergyMode returning 2 answers
            // {"mac":…,"mode":2}.
            MeshCustomcmdCallback callback = new MeshCustomcmdCallback(callbackKey) {
                @Override
                public void onSuccess(Object obj) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("mac", mac);
                        result.put(valueName(action), obj);
                    } catch (Exception ignored) {
                    }
                    answer(callbackKey, BaseResp.generatorSuccessResp(result));
                }

                @Override
                public void onFail(int code, String msg, Object obj) {
                    answer(callbackKey, BaseResp.generatorFailResp(code, msg));
                }
            };
            SIGMesh mesh = SIGMesh.getInstance();
            switch (action) {
                case "getSecurityAlarm":
                    mesh.getSecurityAlarm(mac, callback);
                    break;
                case "setSecurityAlarm":
                    // enable defaults to 1 when it is absent, so setSecurityAlarm without the
                    // field turns the alarm on.
                    mesh.setSecurityAlarm(mac, groupId, json.optInt("enable", 1), callback);
                    break;
                case "cancelSecurityAlarm":
                    // Cancelling is the same call as setSecurityAlarm, with enable forced to 0.
                    mesh.setSecurityAlarm(mac, groupId, 0, callback);
                    break;
                case "getEnergyMode":
                    mesh.getEnergyMode(mac, callback);
                    break;
                case "setEnergyMode":
                    // A missing mode field is sent as 0, and controlWallWasherLight below treats a
                    // missing onOff the same way.
                    mesh.setEnergyMode(mac, groupId, json.optInt("mode"), callback);
                    break;
                case "getWallWasherLightStatus":
                    mesh.getWallWasherLightStatus(mac, callback);
                    break;
                case "controlWallWasherLight":
                    mesh.controlWallWasherLight(mac, groupId, json.optInt("onOff"), callback);
                    break;
                default:
                    // Unknown actions are answered at once with -1, and the callback built above
                    // is never used.
                    answer(callbackKey, BaseResp.generatorFailResp(-1, "unknown action:" + action));
            }
        } catch (Exception e) {
            MeshLog.e("ProductInfo2 " + action + " error:" + e.getMessage());
            answer(callbackKey, BaseResp.generatorFailResp(-1, String.valueOf(e.getMessage())));
        }
    }

    /** A security device at address reports its trigger state (onOff 1 triggered, 0 cleared). */
    public void onSecurityTrigger(int address, int onOff) {
        // The node is looked up by unicast address. If none matches, the event is still sent, with
        // an empty mac.
        NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, address);
        JSONObject json = new JSONObject();
        try {
            json.put("mac", node != null ? node.macAddress : "");
            json.put("address", address);
            json.put("onOff", onOff);
            json.put("event", "onSecurityTrigger");
        } catch (Exception ignored) {
        }
        MeshLog.i("onSecurityTrigger:" + json);
        // This goes to the page as an onEventMessage call under "SIGMesh", not as a callback
        // reply, so no callbackKey is involved.
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("SIGMesh", "onEventMessage", json.toString()));
    }

    /**
     * Maps an action to its result field by substring. Any action containing "SecurityAlarm"
     * (cancelSecurityAlarm included) uses "enable", any containing "EnergyMode" uses "mode", and
     * every other action, such as the wall washer ones, uses "onOff".
     */
    private static String valueName(String action) {
        if (action.contains("SecurityAlarm")) return "enable";
        if (action.contains("EnergyMode")) return "mode";
        return "onOff";
    }

    private static void answer(String callbackKey, JSONObject resp) {
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, resp.toString()));
    }
}
