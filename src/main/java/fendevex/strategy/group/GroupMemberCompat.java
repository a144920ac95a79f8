/*
 * Adds devices to and removes them from a mesh group, then reports a per-device result to the web
 * page. Both public flows first look up the group in the main WebView's store (group, then
 * musicGroup), join it with the store's device data and the cached group-control info, and get the
 * result through a callback. When the group's devices and the requested devices all support V2 and
 * the direct node passes a check, each device is answered with code 200 and no mesh command is
 * sent. Otherwise SIGMesh handles one device at a time, and shared result arrays gather the
 * answers until every device has replied. The final answer posts a JsBridgeCallbackEvent, reports,
 * updates the manager's flags and submits the edit.
 */
package fendevex.strategy.group;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.serviceimpl.reporters.GroupMemberReporter;
import com.garnorex.serviceimpl.reporters.MeshJsonReporter;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import smarthome.manager.AppManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshGroupCallback;
import fendevex.callback.MeshGroupCallbackWrapper;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.GroupInfo;
import fendevex.model.json.CloudDevice;
import fendevex.model.json.CloudGroup;
import fendevex.util.LDSMeshUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组成员管理：负责组内成员的添加和删除。
 */
public class GroupMemberCompat {
    /**
     * Set once by the constructor. The add and remove flows use it to mark data as needing upload
     * and to set and clear isFlagAddGroupByHand during a manual add.
     */
    private MeshDataManager meshDataManager;

    public GroupMemberCompat(MeshDataManager meshDataManager) {
        this.meshDataManager = meshDataManager;
    }


    /**
     * 延迟 delayMs 毫秒后执行一次 runnable
     */
    private Disposable delayTask(long delayMs, Runnable runnable) {
        // Emits a single value after the delay on RequestScheduler.SCHEDULER and runs the runnable
        // then. Disposing the returned Disposable before the delay ends stops the runnable from
        // running, which is how a finished add cancels its timeout.
        return Observable.just(1)
                .delay(delayMs, TimeUnit.MILLISECONDS)
                .subscribeOn(RequestScheduler.SCHEDULER)
                .subscribe(v -> runnable.run());
    }

    /**
     * 组查询回调
     * hasV1 / hasV2：组内匹配到的设备是否都支持自定义组控 V1 / V2
     * 未找到分组时 groupResult 为 null
     */
    public interface OnCloudGroupFoundCallback {
        /**
         * Outside the loop, every exit passes null for both sets: group not found, empty
         * deviceIds, no matched device, or an exception. Otherwise the sets are non-null and hold
         * only the devices checked before the loop stopped. Example: matched A (V1) then B (no V1)
         * gives false, false, {A} and A's index.
         */
        void onResult(CloudGroup groupResult, String fromModel, boolean hasV1, boolean hasV2,
                      Set<String> v1MacSet, Set<Integer> v1IndexSet);
    }

    /**
     * 从 JSON 中按 groupId 取出分组
     */
    private CloudGroup parseGroupFromJson(String jsonStr, int groupId) {
        // The store JSON is an object keyed by the group id in decimal, so groupId 12 reads key
        // "12". A missing key or a value that is not an object gives null, and so does malformed
        // JSON, which is also logged.
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONObject groupJson = obj.optJSONObject(String.valueOf(groupId));
            if (groupJson != null) {
                // The anonymous TypeToken subclass captures CloudGroup as the target type, so Gson
                // maps the group object's fields onto it.
                return new Gson().fromJson(groupJson.toString(), new TypeToken<CloudGroup>() {
                }.getType());
            }
        } catch (Exception e) {
            MeshLog.e("parseGroupFromJson 解析失败:" + e.getMessage());
        }
        return null;
    }

    /**
     * 提交组成员编辑结果
     *
     * @param groupId     组ID
     * @param result      每个设备的处理结果（mac / code / desc）
     * @param isAddMember true 提交 addGroupMember；false 提交 removeGroupMember
     */
    public static void submitEditGroup(int groupId, JSONArray result, boolean isAddMember) {
        // Creates a new LDSGroupApi for each call and picks the operation name from isAddMember.
        // Any exception is caught and dropped, so the method returns normally either way and
        // callers cannot tell whether the submit went through.
        try {
            LDSGroupApi groupApi = new LDSGroupApi();
            groupApi.editGroup(groupId, isAddMember, result, isAddMember ? "addGroupMember" : "removeGroupMember");
        } catch (Exception e) {
        }
    }

    /**
     * 通过分组 ID 查找分组，基于 window.store 从 group → musicGroup 两级 fallback
     * 1. evaluate group.data，找到 → toEvaluateDeviceDataAndMergeToCloudGroup
     * 2. 没找到再 evaluate musicGroup.data，找到 → toEvaluateDeviceDataAndMergeToCloudGroup
     * 3. 两个都没找到 → 回调 onResult(null, null, ...) 表示未找到
     */
    public void findCloudGroupById(int groupId, OnCloudGroupFoundCallback callback) {
        // 先尝试 window.store.group.data
        AppUtils.evaluateJavascriptWithTimeout(AppManager.getInstance().getMainWebView(), "window.store.group.data",
                groupJsonStr -> {
                    try {
                        // Goes through parseGroupFromJson, which already returns null on bad
                        // input, so a null here means the group is not in group.data and the
                        // search moves on to musicGroup.data.
                        CloudGroup foundGroup = parseGroupFromJson(groupJsonStr, groupId);
                        if (foundGroup != null) {
                            MeshLog.i("findCloudGroupById 在 group.data 中找到 groupId=" + groupId);
                            toEvaluateDeviceDataAndMergeToCloudGroup(foundGroup, "group", callback);
                            // Returning here is what stops the musicGroup lookup after a hit.
                            // Without it, the callback would be reached a second time through the
                            // fallback chain.
                            return;
                        }
                    } catch (Exception e) {
                        // A failure here is only logged. Control falls through to the musicGroup
                        // lookup, just as it does when the group is not found.
                        MeshLog.e("findCloudGroupById 解析 group.data 失败:" + e.getMessage());
                    }

                    // group.data 中未找到 → 尝试 window.store.musicGroup.data
                    AppUtils.evaluateJavascriptWithTimeout(AppManager.getInstance().getMainWebView(), "window.store.musicGroup.data",
                            musicGroupJsonStr -> {
                                try {
                                    CloudGroup foundGroup = parseGroupFromJson(musicGroupJsonStr, groupId);
                                    if (foundGroup != null) {
                                        MeshLog.i("findCloudGroupById 在 musicGroup.data 中找到 groupId=" + groupId);
                                        toEvaluateDeviceDataAndMergeToCloudGroup(foundGroup, "musicGroup", callback);
                                    } else {
                                        MeshLog.w("findCloudGroupById 在 group.data 和 musicGroup.data 中均未找到 groupId=" + groupId);
                                        // When neither store holds the group, the answer is a null
                                        // group and a null fromModel with both flags false.
                                        // Callers treat a null group as "not found".
                                        callback.onResult(null, null, false, false, null, null);
                                    }
                                } catch (Exception e) {
                                    MeshLog.e("findCloudGroupById 解析 musicGroup.data 失败:" + e.getMessage());
                                    // An exception in the second stage also answers "not found",
                                    // so the callback is still invoked once on this path.
                                    callback.onResult(null, null, false, false, null, null);
                                }
                            });
                });
    }

    /**
     * evaluate window.store.device.data 并合并到 CloudGroup，回调给调起方
     */
    private void toEvaluateDeviceDataAndMergeToCloudGroup(CloudGroup cloudGroup, String fromModel, OnCloudGroupFoundCallback callback) {
        // Third async step: reads the whole device map from the web store and keeps only the
        // entries that belong to this group before the capability checks.
        AppUtils.evaluateJavascriptWithTimeout(AppManager.getInstance().getMainWebView(), "window.store.device.data",
                deviceDataStr -> {
                    try {
                        // The device JSON is parsed before deviceIds is checked. A payload that is
                        // not a JSON object therefore lands in the catch block even for a group
                        // with no devices.
                        JsonObject deviceDataObj = JsonParser.parseString(deviceDataStr).getAsJsonObject();
                        // A group with no device ids skips matching and reports false for both
                        // versions. Its parsed CloudGroup is still passed back.
                        if (cloudGroup.getDeviceIds() == null || cloudGroup.getDeviceIds().isEmpty()) {
                            callback.onResult(cloudGroup, fromModel, false, false, null, null);
                            return;
                        }

                        List<CloudDevice> matchedDevices = new ArrayList<>();
                        // Each store entry is turned into a CloudDevice and kept if its id appears
                        // in the group's deviceIds. Store keys are not compared with the ids.
                        for (String deviceId : deviceDataObj.keySet()) {
                            JsonObject deviceJsonObject = deviceDataObj.get(deviceId).getAsJsonObject();
                            CloudDevice cd = new Gson().fromJson(deviceJsonObject.toString(), new TypeToken<CloudDevice>() {
                            }.getType());
                            if (cloudGroup.getDeviceIds().contains(cd.id)) {
                                matchedDevices.add(cd);
                            }
                        }

                        // When none of the store devices match the group's deviceIds, or parsing
                        // fails, the callback reports false for both V1 and V2.
                        if (matchedDevices.isEmpty()) {
                            callback.onResult(cloudGroup, fromModel, false, false, null, null);
                            return;
                        }

                        // Both flags start true and are cleared by the loop. hasV21 stays true
                        // only if every matched device supports V1, and hasV2Support only if every
                        // matched device supports both V1 and V2. Example: A (V1+V2), B (V1 only),
                        // C (V1+V2) gives true, false, {A,B,C}.
                        boolean hasV21 = true;
                        boolean hasV2Support = true;
                        Set<String> v1MacSet = new HashSet<>();
                        Set<Integer> v1IndexSet = new HashSet<>();
                        for (CloudDevice cd : matchedDevices) {
                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(cd.mac);

                            boolean deviceSupportedV1 = deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV1(cd.mac);
                            // The first device without V1 clears both flags and stops the loop, so
                            // no later device is added to the sets.
                            if (!deviceSupportedV1) {
                                hasV21 = false;
                                hasV2Support = false;
                                break;
                            }
                            v1MacSet.add(cd.mac);
                            // Stored in a Set, so two devices with the same deviceIndex add one
                            // entry.
                            v1IndexSet.add(deviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                            if (!deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV2(cd.mac)) {
                                hasV2Support = false;
                            }
                        }
                        callback.onResult(cloudGroup, fromModel, hasV21, hasV2Support, v1MacSet, v1IndexSet);
                    } catch (Exception e) {
                        MeshLog.e("controlGroup evaluate data fail:" + e.getMessage());
                        // Any parse or cache failure still answers with the found group, but both
                        // flags are false and both sets are null.
                        callback.onResult(cloudGroup, fromModel, false, false, null, null);
                    }
                });
    }

    /**
     * Hands one device to SIGMesh. The wrapper's callbacks are what drive the batch counting in
     * the bulk add.
     */
    public void addGroupMember(int groupId, String meshAddress, MeshGroupCallbackWrapper meshGroupCallback) {
        SIGMesh.getInstance().addGroupMember(groupId, meshAddress, meshGroupCallback);
    }

    /**
     * The first pass reads each requested MAC's cached control info and sets the V2 flag true only
     * if all of them support V2. An empty array leaves it true.
     */
    public void addGroupMembers(String callbackId, int groupId, JSONArray addMembersMacs, boolean isOnlyCloudOnline) {
        boolean allSupportV2 = true;
        for (int i = 0; i < addMembersMacs.length(); i++) {
            String mac = addMembersMacs.optString(i);
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);

            if (!deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV2(mac)) {
                allSupportV2 = false;
            }
        }
        // Copied to a final local because the lambda below can only capture effectively final
        // values.
        final boolean isAllSupportV2 = allSupportV2;

        // The fromMesh parameter receives fromModel. The last two parameters are the V1 sets,
        // which this flow does not use.
        findCloudGroupById(groupId, (cloudGroup, fromMesh, cloudGroupHasV1, cloudGroupHasV2, mac, index) -> {
            if (cloudGroup != null) {
                // Fast path only when three checks all pass: the group reports V2, every requested
                // device supports V2, and the direct-node check succeeds. No mesh message is sent
                // on this path.
                if (cloudGroupHasV2 && isAllSupportV2
                        && LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                    try {
                        // Builds one entry per requested MAC with code 200, in the same shape the
                        // mesh path produces, so the web side reads both paths the same way.
                        JSONArray completeMac = new JSONArray();
                        for (int j = 0; j < addMembersMacs.length(); j++) {
                            String s = addMembersMacs.getString(j);
                            JSONObject completeObj = new JSONObject();
                            completeObj.put("mac", s);
                            completeObj.put("code", 200);
                            completeObj.put("desc", "支持自定义组控V2,直接返回添加组成员成功");
                            completeMac.put(completeObj);
                        }

                        // The web page is answered before reporting and submitting, so an
                        // exception in the later steps does not hold back the reply.
                        JsBridgeCallbackEvent event = new JsBridgeCallbackEvent(callbackId, BaseResp.generatorSuccessResp(completeMac).toString());
                        EventBus.getDefault().post(event);

                        GroupMemberReporter.reportAddGroupMembersV2(addMembersMacs, groupId, cloudGroup.getBleMeshGroupType());

                        // Submits the same array sent to the page, so the group service records
                        // each device as added.
                        submitEditGroup(groupId, completeMac, true);
                    } catch (Exception e) {
                        MeshLog.e("addGroupMember exception11:" + e.getMessage());
                    }
                } else {
                    // Slow path. Devices listed in bleMeshLocalGroupDevices are appended to the
                    // caller's own addMembersMacs and also collected in result. Example: request
                    // [A], local [B] becomes [A,B] with localGroupMac [B], so two mesh adds are
                    // issued.
                    MeshLog.i("addGroupMember 补建设备 bleMeshLocalGroupDevices:" + cloudGroup.getBleMeshLocalGroupDevices());
                    JSONArray result = new JSONArray();
                    if (cloudGroup.getBleMeshLocalGroupDevices() != null && !cloudGroup.getBleMeshLocalGroupDevices().isEmpty()) {
                        for (String mac2 : cloudGroup.getBleMeshLocalGroupDevices()) {
                            result.put(mac2);
                            addMembersMacs.put(mac2);
                        }
                    }
                    // result is never null here, even when empty, so the bulk add always takes the
                    // editGroup overload that carries the local-group list.
                    addGroupMembers(addMembersMacs, result, groupId, isOnlyCloudOnline, callbackId);
                }
            } else {
                // A missing group is only logged. No JsBridgeCallbackEvent is posted, so the page
                // gets no reply for this callbackId.
                MeshLog.e("出错了吧，从web没拿到对应的groupid数据?####");
            }
        });
    }

    /**
     * Same first pass as the add flow: the V2 flag stays true only if every MAC's cached info
     * supports V2, and it is true for an empty array.
     */
    public void removeGroupMembers(String callbackId, int groupId, JSONArray removeDevices) {
        boolean isAllSupportV2 = true;
        for (int i = 0; i < removeDevices.length(); i++) {
            String mac = removeDevices.optString(i);
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);

            if (!deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV2(mac)) {
                isAllSupportV2 = false;
            }
        }
        final boolean flag = isAllSupportV2;

        findCloudGroupById(groupId, (cloudGroup, fromMesh, cloudGroupHasV1, cloudGroupHasV2, mac, index) -> {
            if (cloudGroup != null) {
                // Same three checks as the add fast path. When all pass, removal is reported and
                // submitted without any mesh command.
                if (cloudGroupHasV2 && flag
                        && LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                    try {
                        JSONArray completeMac = new JSONArray();
                        for (int j = 0; j < removeDevices.length(); j++) {
                            String s = removeDevices.getString(j);
                            JSONObject completeObj = new JSONObject();
                            completeObj.put("mac", s);
                            completeObj.put("code", 200);
                            completeObj.put("desc", "支持自定义组控V2,直接返回删除组成员成功");

                            completeMac.put(completeObj);
                        }

                        JsBridgeCallbackEvent event = new JsBridgeCallbackEvent(callbackId, BaseResp.generatorSuccessResp(completeMac).toString());
                        EventBus.getDefault().post(event);

                        GroupMemberReporter.reportRemoveGroupMembersV2(removeDevices, groupId, cloudGroup.getBleMeshGroupType());

                        // false selects the removeGroupMember operation name in submitEditGroup.
                        submitEditGroup(groupId, completeMac, false);
                    } catch (Exception e) {
                        MeshLog.e("addGroupMember exception11:" + e.getMessage());
                    }
                } else {
                    MeshLog.e("removeGroupMember,存在设备不支持自定义组控V2，需要解除设备绑定组");
                    // Calls the private overload, which removes only the requested MACs and adds
                    // no local-group devices.
                    removeGroupMembers(removeDevices, groupId, callbackId);
                }
            } else {
                // As in the add flow, not finding the group sends no reply to the page.
                MeshLog.e("出错了吧，从web没拿到对应的groupid数据?####");
            }
        });
    }

    /**
     * Sends one removeGroupMember per MAC without waiting, and all callbacks share one result
     * array. The callback that brings the array to the number of MACs posts the reply and submits.
     * With an empty array no request is sent and no reply is posted.
     */
    private void removeGroupMembers(JSONArray mac, int groupId, String callbackId) {
        try {
            MeshLog.i("removeGroupMembers:" + mac);
            //---buried point data start-----
            GroupInfo fGroupInfo = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, groupId);
            // The group type comes from local mesh info, or "" when the group is unknown. It is
            // used only for reporting.
            String type = fGroupInfo != null ? fGroupInfo.groupType : "";
            // Start time for the timeConsuming figure, measured from here to the last callback of
            // the batch.
            long startTime = System.currentTimeMillis();
            int targetCount = mac.length();
            JSONArray result = new JSONArray();
            for (int i = 0; i < mac.length(); i++) {
                String macOne = mac.getString(i);

                SIGMesh instance = SIGMesh.getInstance();
                instance.removeGroupMember(groupId, macOne, new MeshGroupCallback() {
                    @Override
                    public void onFail(int code, String msg, int address, int progress, int totalProgress) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("mac", macOne);
                            obj.put("code", 400);
                            obj.put("desc", msg + " fail");
                            result.put(obj);
                            // Failures count toward completion as well, so a batch of three with
                            // two successes and one failure still finishes on the third answer.
                            if (result.length() == targetCount) {
                                long timeConsuming = System.currentTimeMillis() - startTime;
                                // The envelope is built with generatorSuccessResp even when
                                // devices failed; the outcome of each device is in its own code
                                // field.
                                JSONObject baseObj = BaseResp.generatorSuccessResp(result);
                                JsBridgeCallbackEvent event = new JsBridgeCallbackEvent(callbackId, baseObj.toString());
                                EventBus.getDefault().post(event);
                                MeshJsonReporter.logMeshJson("removeGroup onFail:" + baseObj.toString());
                                meshDataManager.setNeedUpload(true);
                                // address is the value given to the callback that completed the
                                // batch, not a group address looked up earlier.
                                GroupMemberReporter.reportRemoveGroupMembers(result, groupId, address, type, timeConsuming);
                                MeshDataManager.flagAddGroup = false;
                                // Runs after the page reply, the upload flag, reporting and the
                                // flagAddGroup reset, so those happen even if this submit fails.
                                GroupMemberCompat.submitEditGroup(groupId, result, false);
                            } else {
                                MeshLogNew.i("removeGroupMember(onFailed) completeCount:" + result.length() + ",targetCount:" + targetCount + ",msg:" + msg);
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onSuccess(int code, int address, int progress) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("mac", macOne);
                            obj.put("code", 200);
                            obj.put("desc", "success");
                            result.put(obj);

                            // Same completion rule as onFail: only the callback that brings the
                            // count to targetCount posts and submits.
                            if (result.length() == targetCount) {
                                long timeConsuming = System.currentTimeMillis() - startTime;
                                JSONObject baseObj = BaseResp.generatorSuccessResp(result);
                                JsBridgeCallbackEvent event = new JsBridgeCallbackEvent(callbackId, baseObj.toString());
                                EventBus.getDefault().post(event);
                                MeshJsonReporter.logMeshJson("removeGroupMembers success:" + result);
                                meshDataManager.setNeedUpload(true);
                                MeshDataManager.flagAddGroup = false;
                                GroupMemberReporter.reportRemoveGroupMembers(result, groupId, address, type, timeConsuming);
                                GroupMemberCompat.submitEditGroup(groupId, result, false);
                            } else {
                                MeshLogNew.i("removeGroupMember completeCount:" + result.length() + ",targetCount:" + targetCount);
                            }
                        } catch (Exception e) {
                            MeshLog.e("removeGroupMember onfail:" + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            MeshLog.e("removeGroupMembers exception:" + e.getMessage());
        }
    }

    /**
     * Arms a timeout of 4000 ms per MAC that clears isFlagAddGroupByHand if the batch never
     * completes. Example: three MACs give 12000 ms. A completed batch disposes the timer and
     * clears the flag itself.
     */
    public void addGroupMembers(JSONArray mac, JSONArray localGroupMac, int groupId, boolean isOnlyCloudOnline, String callbackId) {
        try {
            MeshLog.i("addGroupMembers array:" + mac);
            //自实现超时
            meshDataManager.isFlagAddGroupByHand = true;
            // The timeout is sized from mac.length() here, which already includes any appended
            // local-group devices.
            Disposable delayTask = delayTask(mac.length() * 4000L, () -> {
                meshDataManager.isFlagAddGroupByHand = false;
                MeshLog.e("建组超时，isFlagAddGroupByHand重置为false");
            });

            // Fixed before any request is sent. Completion happens when the shared result array
            // holds this many entries, counting both successes and failures.
            int count = mac.length();
            JSONArray result = new JSONArray();
            long startTime = System.currentTimeMillis();
            String type = "";
            int address = 0;
            // Group address and type come from the local mesh info. They stay 0 and "" when the
            // group is not there, and then only affect the reply and the reports.
            GroupInfo fGroupInfo = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, groupId);
            if (fGroupInfo != null) {
                address = fGroupInfo.address;
                type = fGroupInfo.groupType;
            }
            // Shared by every device callback in this batch; only 200 answers for MACs listed in
            // localGroupMac are added to it.
            JSONArray todayLocalGroupMacAddress = new JSONArray();
            MeshGroupCallbackWrapper meshGroupCallbackWrapper;
            for (int i = 0; i < mac.length(); i++) {
                String macAddress = mac.getString(i);
                // Effectively final copies so the anonymous callback can capture them.
                int finalAddress = address;
                String finalType = type;
                meshGroupCallbackWrapper = new MeshGroupCallbackWrapper() {
                    // Holds the degrade reason if onDegradeToLocalGroup is called before the final
                    // callback, and stays "" otherwise. It is copied into the device's result
                    // entry.
                    private String desc = "";

                    @Override
                    public void onDegradeToLocalGroup(String degradeType) {
                        //降级推送原因
                        desc = degradeType;
                    }

                    @Override
                    public void onSuccess(int code, int address, int retryCount) {
                        // The incoming code is replaced: address 0 gives 201 and any other address
                        // gives 200. Example: a success with address 0 is reported as 201 and is
                        // not added to todayLocalGroupMacAddress.
                        if (address == 0) {
                            code = 201;
                        } else {
                            code = 200;
                        }
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("mac", macAddress);
                            obj.put("code", code);
                            obj.put("desc", "success");
                            //发生降级的推送原因
                            obj.put("degradeToLocalGroupReason", desc);
                            obj.put("retryCount", retryCount);
                            result.put(obj);
                            // This list is shared by all callbacks; each adds the entries equal
                            // to its own MAC, and the accumulated list reaches editGroup.
                            if (localGroupMac != null && code == 200) {
                                for (int i = 0; i < localGroupMac.length(); i++) {
                                    String slocalMac = localGroupMac.getString(i);
                                    if (slocalMac.equals(macAddress)) {
                                        todayLocalGroupMacAddress.put(slocalMac);
                                    }
                                }
                            }
                            // Only the completing callback adds groupAddress and groupId (as a
                            // string) to the envelope. Intermediate answers are just logged.
                            if (result.length() == count) {
                                long timeConsuming = System.currentTimeMillis() - startTime;
                                JSONObject baseObj = BaseResp.generatorSuccessResp(result);
                                baseObj.put("groupAddress", finalAddress);
                                baseObj.put("groupId", String.valueOf(groupId));
                                JsBridgeCallbackEvent event = new JsBridgeCallbackEvent(callbackId, baseObj.toString());
                                EventBus.getDefault().post(event);
                                MeshJsonReporter.logMeshJson("addGroupMembers success:" + baseObj);
                                meshDataManager.setNeedUpload(true);
                                GroupMemberReporter.reportAddGroupMembers(result, groupId, finalAddress, finalType, isOnlyCloudOnline, timeConsuming);
                                MeshDataManager.flagAddGroup = false;
                                // Cancels the pending timeout so it no longer fires for this
                                // batch; the flag is then cleared at once on the next line.
                                if (delayTask != null) {
                                    delayTask.dispose();
                                }
                                meshDataManager.isFlagAddGroupByHand = false;
                                // A caller that passed a local-group list gets the overload that
                                // also records the local MACs answered with 200; a null list goes
                                // through submitEditGroup.
                                if (localGroupMac != null) {
                                    new LDSGroupApi().editGroup(groupId, true, result, todayLocalGroupMacAddress, "addGroupMember");
                                } else
                                    GroupMemberCompat.submitEditGroup(groupId, result, true);
                            } else {
                                MeshLogNew.i("addGroupMembers completeCount:" + result.length() + ",targetCount:" + count);
                            }
                        } catch (Exception e) {
                            MeshLog.e("addGroupMembers(onsuccess) exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public boolean isOnlyCloudOnline() {
                        return isOnlyCloudOnline;
                    }

                    @Override
                    public void onFail(int code, String msg, int address, int progress, int retryCount) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("mac", macAddress);
                            obj.put("code", 400);
                            obj.put("desc", msg);
                            //发生降级的推送原因
                            obj.put("degradeToLocalGroupReason", desc);
                            obj.put("retryCount", retryCount);
                            result.put(obj);
                            if (result.length() == count) {
                                long timeConsuming = System.currentTimeMillis() - startTime;
                                JSONObject baseObj = BaseResp.generatorSuccessResp(result);
                                JsBridgeCallbackEvent event = new JsBridgeCallbackEvent(callbackId, baseObj.toString());
                                EventBus.getDefault().post(event);
                                MeshJsonReporter.logMeshJson("addGroupMember onFail:" + baseObj.toString());
                                meshDataManager.setNeedUpload(true);
                                GroupMemberReporter.reportAddGroupMembers(result, groupId, finalAddress, finalType, isOnlyCloudOnline, timeConsuming);
                                MeshDataManager.flagAddGroup = false;
                                if (delayTask != null) {
                                    delayTask.dispose();
                                }
                                meshDataManager.isFlagAddGroupByHand = false;
                                GroupMemberCompat.submitEditGroup(groupId, result, true);
                            } else {
                                MeshLogNew.i("addGroupMembers(onFailed) completeCount:" + result.length() + ",targetCount:" + count);
                            }
                        } catch (Exception e) {
                            MeshLog.e("addGroupMembers(onfail) exception:" + e.getMessage());
                        }
                    }
                };
                // Requests go out back to back inside the loop. Answers can arrive in any order,
                // which is why completion is counted instead of assumed.
                addGroupMember(groupId, macAddress, meshGroupCallbackWrapper);
            }
        } catch (Exception e) {
            MeshLog.e("addGroupMembers exception:" + e.getMessage());
        }
    }

}
