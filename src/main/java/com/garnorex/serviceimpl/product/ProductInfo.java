/*
 * Answers page requests about the mesh network from the SIGMesh mesh info. handleData switches on
 * the action name, builds a JSON payload, wraps it as a success or failure response, and posts it
 * on EventBus as a JsBridgeCallbackEvent keyed by callbackKey. Every path, including unknown
 * actions and thrown exceptions, ends in exactly one post, so the page's callback always gets an
 * answer.
 */
package com.garnorex.serviceimpl.product;

import android.app.Activity;
import android.content.Context;

import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.MeshInfo;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

/**
 * Answers the page's questions about the mesh network itself (provisioner address, keys, a
 * device's unicast address) from the loaded mesh info.
 */
public class ProductInfo {

    private final Context context;
    private final MeshDataManager meshDataManager;

    public ProductInfo(Context context, MeshDataManager meshDataManager) {
        this.context = context;
        this.meshDataManager = meshDataManager;
    }

    /**
     * The mesh info is read once per call. If any step throws, such as a null mesh info or
     * malformed data, the catch turns the message into a -1 failure, so resp is never left unset.
     */
    public void handleData(Activity activity, String callbackKey, String action, String data) {
        MeshInfo meshInfo = SIGMesh.getInstance().getMeshInfo();
        JSONObject resp;
        try {
            switch (action) {
                case "getProvisionerAddress": {
                    JSONObject obj = new JSONObject();
                    obj.put("provisionerAddress", meshInfo.localAddress);
                    obj.put("provisionerUUID", meshInfo.provisionerUUID);
                    resp = BaseResp.generatorSuccessResp(obj);
                    break;
                }
                case "getNetworkEncryptInfo": {
                    JSONObject obj = new JSONObject();
                    obj.put("netKey", meshInfo.getDefaultNetKeyHex());
                    obj.put("appKey", meshInfo.getDefaultAppKeyHex());
                    obj.put("appKeyIndex", meshInfo.getDefaultAppKeyIndex());
                    obj.put("ivIndex", meshInfo.ivIndex);
                    obj.put("meshUUID", meshInfo.meshUUID);
                    // Without a data manager the version is reported as 0 instead of failing the
                    // whole request.
                    obj.put("version", meshDataManager != null ? meshDataManager.getVersion() : 0);
                    resp = BaseResp.generatorSuccessResp(obj);
                    break;
                }
                case "getDeviceAddress": {
                    // Only the mac field of data is used. A missing field gives an empty string,
                    // which is passed to the node lookup as is.
                    String mac = new JSONObject(data).optString("mac");
                    NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
                    // A mac with no matching node answers with SIGMesh.CODE_NOT_FOUND, and the mac
                    // is appended to the message text.
                    if (node == null) {
                        resp = BaseResp.generatorFailResp(SIGMesh.CODE_NOT_FOUND, "device not found:" + mac);
                    } else {
                        JSONObject obj = new JSONObject();
                        obj.put("mac", mac);
                        obj.put("address", node.meshAddress);
                        resp = BaseResp.generatorSuccessResp(obj);
                    }
                    break;
                }
                default:
                    resp = BaseResp.generatorFailResp(-1, "unknown action:" + action);
            }
        } catch (Exception e) {
            MeshLog.e("ProductInfo " + action + " error:" + e.getMessage());
            // String.valueOf keeps the message non-null, so an exception without a message is
            // answered with the text "null".
            resp = BaseResp.generatorFailResp(-1, String.valueOf(e.getMessage()));
        }
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, resp.toString()));
    }
}
