/*
 * Provisions a list of devices strictly one at a time. start checks the list and calls addNext(0);
 * each device's success or failure callback posts its answer and calls addNext with the next
 * index, so a device starts only after the previous one has called back. The fields keep the
 * request context for the whole chain, and successCount adds up the successes. Once the index
 * passes the end, finish reconnects the mesh if at least one device bound. successCount starts at
 * 0 with the instance and start does not reset it.
 */
package com.garnorex.serviceimpl.strategys;

import android.content.Context;

import com.garnorex.serviceimpl.reporters.ConnectReporter;
import com.telink.ble.mesh.core.MeshUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.callback.MeshBindCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.NetworkingDevice;
import fendevex.util.ProcedureCollector;

/**
 * Batch provisioning (page action addDevices): provisions the devices one after another with
 * SIGMesh.addDevice and answers each one on the same callback key, like the single addDevice
 * ({code 200, nodeAddress, macAddress} or a fail answer carrying macAddress). After the last one
 * the mesh is reconnected.
 * Request: {"devices": [{"mac": "...", "OOBData": "hex"} | "mac", ...]}.
 */
public class AddDevicesStrategy {

    /**
     * Entries may be JSON objects or plain strings; addNext reads them by index.
     */
    private JSONArray devices;
    private MeshGlobalCallback service;
    private MeshDataManager meshDataManager;
    private String callbackKey;
    private String action;
    /**
     * The number of devices bound in this batch; finish uses it to decide whether to reconnect.
     */
    private int successCount;

    public void start(JSONObject reqParam, MeshGlobalCallback service, MeshDataManager meshDataManager,
                      String callbackKey, String action, Context context) {
        this.devices = reqParam.optJSONArray("devices");
        this.service = service;
        this.meshDataManager = meshDataManager;
        this.callbackKey = callbackKey;
        this.action = action;
        // A missing or empty "devices" array gets one fail answer and nothing else; finish is not
        // reached, so no reconnect is requested.
        if (devices == null || devices.length() == 0) {
            service.postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "no devices").toString(), action);
            return;
        }
        MeshLog.i("AddDevicesStrategy start, count:" + devices.length());
        addNext(0);
    }

    private void addNext(final int index) {
        // The chain ends here, after the callback of the last device.
        if (index >= devices.length()) {
            finish();
            return;
        }
        Object item = devices.opt(index);
        final String mac;
        byte[] oobData = null;
        // An object entry gives mac and an optional OOBData, and an empty OOBData leaves oobData
        // null; any other entry goes through String.valueOf, so a plain string is the mac itself.
        if (item instanceof JSONObject) {
            mac = ((JSONObject) item).optString("mac");
            String oob = ((JSONObject) item).optString("OOBData");
            if (!oob.isEmpty()) {
                oobData = MeshUtils.t(oob);
            }
        } else {
            mac = String.valueOf(item);
        }
        // Collection of the provisioning steps is turned on for this mac before addDevice, and
        // each outcome ends it: endCollectAndClear on success, endCollectThenReport on failure.
        ProcedureCollector.setProvisionCollectEnable(mac, true);
        SIGMesh.getInstance().addDevice(mac, oobData, new MeshBindCallback() {
            @Override
            public void onBindSuccess(String cbMac, NetworkingDevice networkingDevice, String nativeJsonStr) {
                // The success is counted and the data manager marked for upload before the page is
                // answered.
                successCount++;
                meshDataManager.setNeedUpload(true);
                Map<String, Object> map = new HashMap<>();
                map.put("code", 200);
                map.put("nodeAddress", networkingDevice.nodeInfo.meshAddress);
                // The success answer uses cbMac from the callback, while the fail answer uses the
                // mac that was requested.
                map.put("macAddress", cbMac);
                String resp = BaseResp.map2Json(map).toString();
                service.postJsBridgeCallback(callbackKey, resp, action);
                // The new device is reported online (1) to the global callback.
                service.onDeviceOnlineChange(cbMac, 1);
                ProcedureCollector.endCollectAndClear(cbMac, "");
                ProcedureCollector.addAndReportELK(resp, "mesh", Thread.currentThread().getId(), ProcedureCollector.FUNC_MESH_PROVISION);
                // The chain moves on only here and in onBindFail, so each device must get exactly
                // one callback for the rest of the batch to be provisioned.
                addNext(index + 1);
            }

            @Override
            public void onBindFail(int code, String msg) {
                JSONObject resp = BaseResp.generatorFailResp(code, msg);
                try {
                    // If adding macAddress fails, the fail answer is still posted without it.
                    resp.put("macAddress", mac);
                } catch (Exception ignored) {
                }
                service.postJsBridgeCallback(callbackKey, resp.toString(), action);
                ProcedureCollector.endCollectThenReport(mac, "");
                // A failure does not stop the batch; the next device is provisioned.
                addNext(index + 1);
            }
        });
    }

    private void finish() {
        MeshLog.i("AddDevicesStrategy done, success:" + successCount + "/" + devices.length());
        // For example, 1 success out of 3 logs "success:1/3" and requests autoConnect, while 0/3
        // requests nothing.
        if (successCount > 0) {
            ConnectReporter.report("batch devices addSuccess, autoConnect request");
            SIGMesh.getInstance().autoConnect();
        }
    }
}
