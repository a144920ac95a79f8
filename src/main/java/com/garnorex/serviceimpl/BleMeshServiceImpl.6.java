package com.garnorex.serviceimpl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.ctrl.EndPointAttributeValue;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.NodeInfo;
import fendevex.model.json.RhythmStopAttrBean;
import fendevex.util.LDSMeshUtil;
import fendevex.util.LDSModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 蓝牙模块服务实现类
 */
@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {
    public Context context;
    private Activity activity;
    private MeshDataManager meshDataManager;
    private LDSGroupApi groupApi;
    private BluetoothChangeReceiver bluetoothReceiver;
    private ScreenWakeManager appScreenManager;
    JSONObject cachedResponse = null;
    /**
     * While non-empty, transferRhythm drops every frame. It is set only through setDelayRhythmRef.
     */
    private String delayRhythmRef;
    private LightsRhythmService lightsRhythmService;
    private HashMap cache = new HashMap<>();
    /**
     * True only while setRhythmTheme is sending. transferRhythm checks it to drop frames.
     */
    private boolean isBluetoothEnabled = false;

    /**
     * Routes a rhythm frame to the V1, async V2, V3 or V4 private-group sender. All exceptions are
     * logged and swallowed, so the caller gets no error signal.
     */
    @Override
    public void transferRhythm(String callbackId, String action, JSONObject params, Set macs) {
        try {
            // Rhythm frames are dropped, not queued, while a theme is being sent, so the theme
            // packets do not interleave with rhythm packets.
            if (isBluetoothEnabled) {
                MeshLog.logMusicRhythmWarn("正在发送主题颜色，先不发律动指令");
                return;
            }
            // Any non-empty delayRhythmRef also drops every frame. Nothing in this class clears it
            // once it is set.
            if (!TextUtils.isEmpty(delayRhythmRef)) {
                MeshLog.logMusicRhythmWarn(delayRhythmRef + "，先不发律动指令");
                return;
            }
            // The V3 key takes priority over rhythmType and supportAsyncRhythm. Only this branch
            // uses macs.
            if (params.has("selectedMacsRhythmV3")) {
                if (params.optBoolean("supportPrivateGroupControl")) {
                    SIGMesh.getInstance().setRhythmV4_PrivateGroupControl((Set) macs, (JSONObject) params);
                } else {
                    SIGMesh.getInstance().setRhythmV3(callbackId, action, (JSONObject) params);
                }
                return;
            }
            String rhythmType = "";
            if (params.has("rhythmType")) {
                // A non-String rhythmType throws ClassCastException here, which the catch below
                // logs, and no command is sent.
                rhythmType = (String)params.get("rhythmType");
            }
            boolean supportAsyncRhythm = params.optBoolean("supportAsyncRhythm",false);
            // Either signal selects the async path, which always gets an empty action instead of
            // the caller's.
            if ("async".equals(rhythmType) || supportAsyncRhythm) {
                SIGMesh.getInstance().setAsyncRhythmV2(callbackId, "", (JSONObject) params);
            }else {
                SIGMesh.getInstance().setRhythmV1(callbackId, action, (JSONObject) params);
            }

        } catch (Exception e) {
            MeshLog.logMusicRhythmWarn("transferRhythm error=>"+e.getMessage());
            e.printStackTrace();
        }


    }


    /**
     * 退出时释放mesh资源
     */
    @Override
    public void unInit() {
        MeshLogNew.d("unInitBleMesh 退出，释放mesh资源");
        SIGMesh.getInstance().release();
        EventBus.getDefault().unregister(this);
        unregisterBluetoothReceiver();
        if(meshDataManager != null){
            meshDataManager.stopUpTimer();
        }
    }

    /**
     * Arms the delay flag only when a rhythm service exists and reports mesh rhythm. Otherwise it
     * returns false and leaves any earlier ref and the queue mode unchanged.
     */
    @Override
    public boolean setDelayRhythmRef(String refInfo) {
        if (lightsRhythmService != null && lightsRhythmService.isMeshRhythm()) {
            this.delayRhythmRef = refInfo;
            // Switches sends to the BLE queue mode at the moment the flag is set, as the log line
            // states.
            setMsgQueueMode(true);
            MeshLog.logMusicRhythm(refInfo+" 设置延迟律动标志位,使用ble队列方式发送");
            return true;
        }
        return false;
    }


    @Override
    public void setMsgQueueMode(boolean enable) {
        MeshLog.w("setMsgQueueMode:"+enable);
        MeshService.l().x(enable);
    }

    @Override
    public void setOfflineCheckEnable(String callbackId, boolean enable) {
        MeshLog.e("setOfflineCheckEnable:"+enable);
        SIGMesh.getInstance().setOfflineCheckEnable(callbackId,enable);
    }



    /**
     * Only enable == 1 is suppressed while isDelayRhythmRef() is true. Every other value,
     * including disabling, always goes through. callback may be null. On failure it receives only
     * the message, not the code.
     */
    @Override
    public void setRhythmEnable(String sence, String callbackId, byte enable, HttpCallback callback) {
        if(enable==1){
            if(isDelayRhythmRef()){
                MeshLog.logMusicRhythmWarn("正在控制，不发enable");
                return;
            }
        }
        SIGMesh.getInstance().setRhythmEnable(sence, callbackId, enable,new MeshCustomcmdCallback() {
            @Override
            public void onSuccess(Object response) {
                MeshLog.logMusicRhythm("setRhythmEnable success "+"mac:"+ sence+",groupId:"+callbackId+",enable:"+enable);
                if(callback!=null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFail(int code, String msg, Object response) {
                MeshLog.logMusicRhythm("setRhythmEnable fail msg:"+ msg+","+"mac:"+ sence+",groupId:"+callbackId+",enable:"+enable);
                if(callback!=null){
                    callback.onFail(msg);
                }
            }
        });
    }

    /**
     * With a null diyJsonArray the stop-attribute bean stays null and is passed on as null.
     */
    @Override
    public void setRhythmEnableV3(Set macs, byte enable, JSONArray diyJsonArray) {
        RhythmStopAttrBean rhythmStopAttrBean= null;
        if (diyJsonArray != null) {
            rhythmStopAttrBean = RhythmStopAttrBean.create("","",diyJsonArray);
        }
        SIGMesh.getInstance().setRhythmEnableV3((Set<String>) macs, enable,rhythmStopAttrBean);
    }

    /**
     * Sends the whole theme twice, one packet per offset with a 150 ms pause after each, and
     * blocks the calling thread throughout. For example, 4 packets make 8 sends and about 1.2 s of
     * sleeping. While it runs, isBluetoothEnabled is true, so transferRhythm drops any rhythm
     * frame that arrives.
     */
    @Override
    public void setRhythmTheme(String refInfo, String callbackId, int[] messageArray) {
        isBluetoothEnabled = true;
        MeshLog.logMusicRhythm("标记当前正在发送律动主题,size:" + ((messageArray != null) ? messageArray.length : 0));
        int sendCount = 0;
        while (sendCount < 2) {
            for (int offset = 0; offset < messageArray.length; offset++) {
                SIGMesh.getInstance().setRhythmTheme(refInfo, callbackId, messageArray, offset);
                try {
                    // 每包之间等待150ms
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            sendCount++;
        }
        isBluetoothEnabled = false;
        MeshLog.logMusicRhythm("发送律动主题完毕");

    }

    @Override
    public void setRhythmThemeV3(Set macs, int[] messageArray) {
        SIGMesh.getInstance().setRhythmThemeV3(macs, messageArray);
    }

    @Override
    public void stopScan(String callbackId, boolean sucess) {
        SIGMesh.getInstance().stopScan(callbackId,sucess);
    }

    /**
     * Posts 1000 pairs of status and online events for one fixed mac through EventBus.
     */
    @Override
    public void test() {
        for(int i=0;i<1000;i++){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mac","1CD6BDC851EE");
                jsonObject.put("modelId",0x1000);
                jsonObject.put("value",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsCallH5ByNativeEvent event = new JsCallH5ByNativeEvent("SIGMesh", "onDeviceStatusChange", jsonObject.toString());
            EventBus.getDefault().post(event);

            JSONObject deviceOnline = new JSONObject();
            try {
                deviceOnline.put("mac","1CD6BDC851EE");
                deviceOnline.put("online",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsCallH5ByNativeEvent status = new JsCallH5ByNativeEvent("SIGMesh", "onDeviceOnlineChange", deviceOnline.toString());
            EventBus.getDefault().post(status);
        }
    }

    /**
     * 控制设备：广播控、自定义组控或标准控制
     * @param requestList
     */
    public void executeControlDevice(List<ControlDeviceRequest> requestList) throws JSONException {
        int lastRequestIndex = requestList.size() - 1;
        int modelId = requestList.get(lastRequestIndex).modelId;
        Object value = requestList.get(lastRequestIndex).value;
        boolean isNeedBroadcast = false;
        // One broadcast request is enough to send a single 0xFFFF broadcast on behalf of the whole
        // batch.
        for (int i = 0; i < requestList.size(); i++) {
            if(requestList.get(i).broadcast){
                isNeedBroadcast = true;
            }
        }
        if(isNeedBroadcast){
            MeshLog.i("0xffff 广播控设备");
            JSONObject jsonObject = SIGMesh.getInstance().allLightBroadcastControl(modelId, value);
            // Every caller receives the same broadcast response object.
            for (int i = 0; i < requestList.size(); i++) {
                jsonObject.put("desc", "0xFFFF广播控");
                postJsBridgeCallback(requestList.get(i).callbackId, jsonObject.toString(), "controlDevice");
            }
        }else {
            Set<Integer> deviceIndexSet = new HashSet<>();
            Set<String> meshAddrSet = new HashSet<>();
            boolean allSupportedPrivateCustomGroup = true;
            // A custom-group send needs every mac in every request to support it. The break leaves
            // only the inner loop, but once the flag is false it stays false.
            for (int i = 0; i < requestList.size(); i++) {
                if (requestList.get(i).macs != null && !requestList.get(i).macs.isEmpty()) {
                    for (String mac : (Set<String>) requestList.get(i).macs) {
                        DeviceInfoFileCacheInstance.DeviceInfo nullDeviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
                        if (nullDeviceInfo.cachePrivateGroupControlInfo.deviceSupportedV1(mac)) {
                            meshAddrSet.add(mac);
                            deviceIndexSet.add(nullDeviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                            continue;
                        }
                        allSupportedPrivateCustomGroup = false;
                        break;
                    }
                }
            }

            if (LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                // Custom-group control needs at least two distinct macs. A single device, or
                // duplicates of one mac, fall through to standard control.
                if (allSupportedPrivateCustomGroup && meshAddrSet.size() > 1) {
                    MeshLog.i("allSupportedPrivateCustomGroup macs:" + meshAddrSet.size());
                    JSONObject jsonObject = SIGMesh.getInstance().controlDeviceByPriviteControlGroup(modelId, value, meshAddrSet, deviceIndexSet, "allControl");
                    for (int i = 0; i < requestList.size(); i++) {
                        jsonObject.put("desc", "自定义组控");
                        postJsBridgeCallback(requestList.get(i).callbackId, jsonObject.toString(), "controlDevice");
                    }
                    return;
                }
            } else {
                MeshLog.e("controlDevice 直连设备不支持扩展广播,不判断自定义组控");
            }
            MeshLog.i("executeControlDevice 走标准控制");
            // Standard control sends one command per mac per request, so a mac listed in two
            // requests is controlled twice, each time with its own callback.
            for (int i = 0; i < requestList.size(); i++) {
                for (String mac : (Set<String>) requestList.get(i).macs) {
                    JSONObject jsonObject = SIGMesh.getInstance().controlDevice(mac, requestList.get(i).modelId, requestList.get(i).value, requestList.get(i).isAllControl);
                    jsonObject.put("desc", "标准控制");
                    postJsBridgeCallback(requestList.get(i).callbackId, jsonObject.toString(), "controlDevice");
                }
            }
        }
    }

    /**
     * 控制预设
     * @param requestList
     */
    public void controlPreset(List<PresetRequest> requestList) throws JSONException {
        int lastRequestIndex = requestList.size() - 1;
        String groupId = requestList.get(lastRequestIndex).groupId;
        int effectId = requestList.get(lastRequestIndex).effectId;
        int time = requestList.get(lastRequestIndex).durationTime;
        int act = requestList.get(lastRequestIndex).act;
        boolean isNeedBroadcast = false;
        for (int i = 0; i < requestList.size(); i++) {
            if(requestList.get(i).broadcast){
                isNeedBroadcast = true;
            }
        }
        if(isNeedBroadcast){
            MeshLog.i(" preset 广播控");
            // One effect command is sent for the batch with an empty mac. Its result is fanned out
            // to every caller, each under its own action.
            SIGMesh.getInstance().setEffectMode(groupId, "", effectId, time, act, new MeshCustomcmdCallback() {
                @Override
                public void onSuccess(Object response) {
                    for(int i=0; i< requestList.size(); i++){
                        // Failures are swallowed per caller, so one bad callback does not stop the
                        // rest from being answered.
                        try {
                            JSONObject success = BaseResp.generatorSuccessResp();
                            success.put("desc","广播控");
                            postJsBridgeCallback(requestList.get(i).callbackId, success.toString(), requestList.get(i).action);
                        } catch (Exception exception) {

                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg, Object response) {
                    for(int i=0; i< requestList.size(); i++){
                        try {
                            JSONObject fail = BaseResp.generatorFailResp(errorCode, errorMsg);
                            fail.put("desc","广播控");
                            postJsBridgeCallback(requestList.get(i).callbackId, fail.toString(), requestList.get(i).action);
                        } catch (Exception exception) {

                        }
                    }
                }
            });
        }else {
            // Custom-group preset control is tried only when there is no groupId. Group presets
            // always take the per-target path below.
            if (TextUtils.isEmpty(groupId)) {
                // 单灯：所有设备都支持自定义组时走自定义组控
                Set<Integer> deviceIndexSet = new HashSet<>();
                Set<String> meshAddrSet = new HashSet<>();
                boolean allSupportedPrivateCustomGroup = true;
                for (int i = 0; i < requestList.size(); i++) {
                    for (String mac : requestList.get(i).macs) {
                        DeviceInfoFileCacheInstance.DeviceInfo nullDeviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
                        if (!nullDeviceInfo.cachePrivateGroupControlInfo.deviceSupportedV1(mac)) {
                            allSupportedPrivateCustomGroup = false;
                            break;
                        } else {
                            meshAddrSet.add(mac);
                            deviceIndexSet.add(nullDeviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                        }
                    }
                }

                if (LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                    if (allSupportedPrivateCustomGroup && meshAddrSet.size() > 1) {
                        MeshLog.i("preset 自定义组控");
                        // Sends the last request's effectId to every device in the set.
                        JSONObject jsonObject = SIGMesh.getInstance().controlDeviceByPriviteControlGroup(0x4E20, requestList.get(requestList.size() - 1).effectId, meshAddrSet, deviceIndexSet, "allControl");
                        for (int i = 0; i < requestList.size(); i++) {
                            jsonObject.put("desc", "自定义组控");
                            postJsBridgeCallback(requestList.get(i).callbackId, jsonObject.toString(), requestList.get(i).action);
                        }
                        return;
                    }
                } else {
                    MeshLog.e("preset 直连设备不支持扩展广播,不判断自定义组控");
                }
            }
            MeshLog.i("groupControl preset 走旧的独立preset控制协议");
            // Each mac gets its own preset command. When a groupId is present, each request also
            // sends one group-level command with an empty mac, so the targets can receive both.
            for (int i = 0; i < requestList.size(); i++) {
                if (requestList.get(i).macs != null && !requestList.get(i).macs.isEmpty()) {
                    for (String mac : requestList.get(i).macs) {
                        controlPresetEffect(requestList.get(i).callbackId, requestList.get(i).action, groupId, mac, requestList.get(i).effectId, requestList.get(i).durationTime, requestList.get(i).act);
                    }
                }
                if (!TextUtils.isEmpty(groupId)) {
                    controlPresetEffect(requestList.get(i).callbackId, requestList.get(i).action, groupId, "", requestList.get(i).effectId, requestList.get(i).durationTime, requestList.get(i).act);
                }
            }
        }
    }

    public static class DeviceFlags {
        public boolean isSentModeNotSupportMqtt;
        public boolean isSentMissingGroupId;
    }

    public static class PresetRequest {
        public String action;
        public String callbackId;
        public boolean broadcast;
        public String groupId;
        public List<String> macs;
        public int effectId;
        public int durationTime;
        public int act;

        public PresetRequest(String action, String callbackId, boolean broadcast, String groupId, List<String> macs, int effectId, int durationTime, int act) {
            this.action = action;
            this.callbackId = callbackId;
            this.broadcast = broadcast;
            this.groupId = groupId;
            this.macs = macs;
            this.effectId = effectId;
            this.durationTime = durationTime;
            this.act = act;
        }

        @Override
        public String toString() {
            return "PresetRequest{, groupId='" + groupId + '\'' +
                    ", macs='" + macs + '\'' +
                    ", effectId=" + effectId +
                    ", time=" + durationTime +
                    ", act=" + act +
                    '}';
        }
    }

    /**
     * 物理灯 上报
     *
     * @param mac
     * @param modelId
     * @param value
     * @param isAllControl
     */
    @Override
    public void onDeviceStatusChange(String mac, int modelId, Object value, boolean isAllControl) {

        if(!appScreenManager.canSleepScreen()) {
            MeshLog.v("onDeviceStatusChange被拦截，手机锁屏中");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("mac", mac);
            json.put("modelId", modelId);
            json.put("value", value);
            MeshLog.d("上报(" + mac + ")设备属性信息(model:" + LDSModel.LdsModelName.modelName(modelId) + ",value:" + value);
            //节点更新状态
            if (modelId == 0x1000
                    && (value instanceof Integer)) {
                NodeInfo findNode = LDSMeshUtil.findMeshNode(
                        SIGMesh.getInstance().getMeshInfo().nodes, mac);
                if (findNode != null) findNode.setOnOff((int) value, false);
            }
            // A status report counts as proof that the device is online.
            onDeviceOnline(mac, 1, false, isAllControl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative("onDeviceStatusChange", json.toString());
    }

    @Override
    public void onDeviceStatusChange(String mac, List values) {
        if(!appScreenManager.canSleepScreen()) {
            MeshLog.v("onDeviceStatusChange被拦截，手机锁屏中");
            return;
        }
        JSONArray jsonArray = new JSONArray();
        // An endpoint that throws while being built is silently left out of the array. An unknown
        // type still yields an entry with an empty attributes object.
        for (final EndPointAttributeValue value : (List<EndPointAttributeValue>) values) {
            try {
                JSONObject json = new JSONObject();
                json.put("endpoint", value.endpoint);
                JSONObject attrs = new JSONObject();
                int type = value.type;

                if (type == EndPointAttributeValue.Type.OFF.type || type == EndPointAttributeValue.Type.ON.type) {
                    attrs.put("OnOff", value.onOff);
                }
                // 单色调光
                else if (type == EndPointAttributeValue.Type.DIMMING.type) {
                    attrs.put("Dimming", value.dimming);
                }
                // 色温
                else if (type == EndPointAttributeValue.Type.CCT.type) {
                    attrs.put("CCT", value.cct);
                }
                // RGB. short rgb
                else if (type == EndPointAttributeValue.Type.RGB.type || type == EndPointAttributeValue.Type.SHORT_RGB.type) {
                    attrs.put("HSLHue", value.hslHue);
                    attrs.put("HSLSaturation", value.hslSaturation);
                    attrs.put("HSLLightness", value.hslLightnesss);
                }
                // 色温调光
                else if (type == EndPointAttributeValue.Type.DIMMING_CCT.type) {
                    attrs.put("Dimming", value.dimming);
                    attrs.put("CCT", value.cct);
                }
                // 调光RGB    调光short RGB
                else if (type == EndPointAttributeValue.Type.DIMMING_RGB.type || type == EndPointAttributeValue.Type.DIMMING_SHORT_RGB.type) {
                    attrs.put("Dimming", value.dimming);
                    attrs.put("HSLHue", value.hslHue);
                    attrs.put("HSLSaturation", value.hslSaturation);
                    attrs.put("HSLLightness", value.hslLightnesss);
                }
                json.put("attributes", attrs);
                jsonArray.put(json);
            } catch (Exception e) {
            }
        }
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("mac", mac);
            // Marks the payload as multi-endpoint so the receiver reads "status" as an array, not
            // the single mac/modelId/value form.
            finalJson.put("multiEndPoint", 1);
            finalJson.put("status", jsonArray);
            MeshLog.d("上报(" + mac + ")多endpoint设备属性信息:" + jsonArray);
            onDeviceOnline(mac, 1, false, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJsCallH5ByNative("onDeviceStatusChange", finalJson.toString());
    }


    /**
     * macs is a raw Set that the control paths cast to Set<String>. Any non-String element fails
     * only when it is iterated.
     */
    public static class ControlDeviceRequest {
        final String callbackId;
        final Set macs;
        final int modelId;
        final Object value;
        final boolean isAllControl;
        final boolean broadcast;

        ControlDeviceRequest(String callbackId, Set macs, int modelId, Object value, boolean isAllControl, boolean broadcast) {
            this.callbackId = callbackId;
            this.macs = macs;
            this.modelId = modelId;
            this.value = value;
            this.isAllControl = isAllControl;
            this.broadcast = broadcast;
            MeshLog.i("instance  ControlDeviceRequest macs:" + macs+",value="+value+",this.value:"+this.value);
        }

        @Override
        public String toString() {
            return "ControlDeviceRequest{" +
                    "macs='" + macs + '\'' +
                    ", modelId=" + modelId +
                    ", value=" + value +
                    '}';
        }
    }


    public interface DeviceStatusCallback {
        /**
         * 状态回调
         *
         * @param value
         */
        void onProgress2(int value);
    }
}
