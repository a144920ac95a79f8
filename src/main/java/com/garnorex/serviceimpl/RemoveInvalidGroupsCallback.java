/*
 * Sends the deferred getDeviceGroups reply after an attempt to remove invalid groups from a
 * device. Every path answers with a success response holding the groups array, which is the array
 * GetDeviceGroupsCallback built, changed in place. A reported removal takes out at most one entry,
 * and a failed cleanup or any exception returns the array as it stands at that moment.
 */
package com.garnorex.serviceimpl;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.callback.MeshCustomcmdCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class RemoveInvalidGroupsCallback extends MeshCustomcmdCallback {

    final GetDeviceGroupsCallback getDeviceGroupsCallback;

    RemoveInvalidGroupsCallback(GetDeviceGroupsCallback getDeviceGroupsCallback, JSONArray groups) {
        this.getDeviceGroupsCallback = getDeviceGroupsCallback;
        this.groups = groups;
    }

    final JSONArray groups;

    @Override // fendevex.callback.MeshCustomcmdCallback
    public void onFail(int i, String str, Object obj) {
        MeshLog.i("removeInvalidateGroupInDevice onFail...");
        // A failed cleanup still reports success, with the unfiltered list.
        this.getDeviceGroupsCallback.service.postJsBridgeCallback(this.getDeviceGroupsCallback.callbackId, BaseResp.generatorSuccessResp(this.groups).toString(), this.getDeviceGroupsCallback.callbackTag);
    }

    @Override // fendevex.callback.MeshCustomcmdCallback
    public void onSuccess(Object obj) {
        try {
            // Each result must hold code and groupAddress; getInt throws JSONException when either
            // is missing, and the catch below turns that into a reply with the current groups.
            if (obj instanceof JSONArray) {
                JSONArray results = (JSONArray) obj;
                boolean removed = false;
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    // Only code 200 counts as a removal. Example: result A with code 500 followed
                    // by result B with code 200 removes only B's entry.
                    if (result.getInt("code") == 200) {
                        int groupAddress = result.getInt("groupAddress");
                        int i2 = 0;
                        while (i2 < this.groups.length()) {
                            if (groupAddress == this.groups.getJSONObject(i2).optInt("groupAddress")) {
                                MeshLog.i("getDeviceGroups成功，达到8个组了，检测存在无用组，删除成功");
                                this.groups.remove(i2);
                                removed = true;
                                break;
                            }
                            i2++;
                        }
                    }
                    // Stops after the first matching removal, so later successful results are not
                    // applied to the list.
                    if (removed) {
                        break;
                    }
                }
            }
            this.getDeviceGroupsCallback.service.postJsBridgeCallback(this.getDeviceGroupsCallback.callbackId, BaseResp.generatorSuccessResp(this.groups).toString(), this.getDeviceGroupsCallback.callbackTag);
        } catch (Exception unused) {
            this.getDeviceGroupsCallback.service.postJsBridgeCallback(this.getDeviceGroupsCallback.callbackId, BaseResp.generatorSuccessResp(this.groups).toString(), this.getDeviceGroupsCallback.callbackTag);
        }
    }
}
