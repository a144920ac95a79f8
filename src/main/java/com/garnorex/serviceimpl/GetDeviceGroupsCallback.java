/*
 * Handles the reply to a request for one device's mesh group addresses and answers the JS bridge
 * call identified by callbackId and callbackTag. A successful list is cached under the mac plus
 * "_getDeviceGroups" and turned into a JSON array of groupId and groupAddress pairs. With 8 or
 * more entries the reply is deferred: GroupFixHelper is asked to remove invalid groups, and
 * RemoveInvalidGroupsCallback sends the answer. Failures are forwarded as a fail response with the
 * given code and message.
 */
package com.garnorex.serviceimpl;

import java.util.ArrayList;
import java.util.Iterator;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceGroupsCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.datamgr.GroupFixHelper;
import fendevex.model.GroupInfo;
import fendevex.util.LDSMeshUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetDeviceGroupsCallback extends MeshCustomcmdCallback {

    /**
     * Package-visible, like the ids below, so RemoveInvalidGroupsCallback can reply through the
     * same service and callback ids.
     */
    final BleMeshServiceImpl service;

    GetDeviceGroupsCallback(BleMeshServiceImpl service, String mac, String callbackId, String callbackTag) {
        this.service = service;
        this.mac = mac;
        this.callbackId = callbackId;
        this.callbackTag = callbackTag;
    }

    final String mac;
    final String callbackId;
    final String callbackTag;

    @Override // fendevex.callback.MeshCustomcmdCallback
    public void onFail(int i, String str, Object obj) {
        this.service.postJsBridgeCallback(this.callbackId, BaseResp.generatorFailResp(i, str).toString(), this.callbackTag);
    }

    @Override // fendevex.callback.MeshCustomcmdCallback
    public void onSuccess(Object obj) {
        DeviceGroupsCacheInstance.getInstance().removeCacheHandlerMsg(5203);
        JSONArray jsonArray = new JSONArray();
        // Anything other than a non-null ArrayList is neither cached nor read, so the reply is a
        // success with an empty array.
        if (obj != null && (obj instanceof ArrayList)) {
            DeviceGroupsCacheInstance.getInstance().put(this.mac + "_getDeviceGroups", (ArrayList) obj);
        }
        if (obj != null && (obj instanceof ArrayList)) {
            Iterator it = ((ArrayList) obj).iterator();
            while (it.hasNext()) {
                // Elements are cast to Integer, and only JSONException is caught, so an element of
                // another type ends the method with an exception.
                Integer groupAddress = (Integer) it.next();
                JSONObject jsonObject = new JSONObject();
                try {
                    GroupInfo findGroupByAddress = LDSMeshUtil.findGroupByAddress(SIGMesh.getInstance().getMeshInfo().groups, groupAddress);
                    int i = 0;
                    // An address that is not among the current mesh groups is reported with
                    // groupId 0.
                    if (findGroupByAddress == null) {
                        i = 0;
                    } else {
                        i = findGroupByAddress.groupId;
                    }
                    jsonObject.put("groupId", i);
                    jsonObject.put("groupAddress", groupAddress);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a list of 8 or more groups takes the cleanup path, and in that case this method
        // sends no reply itself.
        if (jsonArray.length() >= 8) {
            MeshLog.i("getDeviceGroups success mac:" + this.mac + " 超过8个, bindedgroups:" + jsonArray + ",尝试去移除无用组");
            GroupFixHelper.getInstance().removeInvalidateGroupInDevice(this.mac, jsonArray, new RemoveInvalidGroupsCallback(this, jsonArray));
            return;
        }
        MeshLog.i("getDeviceGroups success mac:" + this.mac + " bindedgroups:" + jsonArray);
        this.service.postJsBridgeCallback(this.callbackId, BaseResp.generatorSuccessResp(jsonArray).toString(), this.callbackTag);
    }
}
