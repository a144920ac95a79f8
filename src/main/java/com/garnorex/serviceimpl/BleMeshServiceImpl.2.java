package com.garnorex.serviceimpl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceimpl.elkstrays.ElkStrayReporter;
import com.garnorex.serviceimpl.elkstrays.MeshConfigLogger;
import com.garnorex.serviceimpl.product.ProductFeatureManager;
import com.garnorex.serviceimpl.product.ProductInfo;
import com.garnorex.serviceimpl.reporters.ConnectReporter;
import com.garnorex.serviceimpl.reporters.MeshJsonReporter;
import com.garnorex.serviceimpl.reporters.diyrhythm.DiyRhythmReporter;
import com.garnorex.serviceimpl.reporters.ota.OtaReporterTaskManager;
import com.garnorex.serviceimpl.reporters.ota.OtaTask;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.LuaEffectServiceCreateCompat;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.entity.OfflinePageStatus;
import com.telink.ble.mesh.foundation.MeshController;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.MeshOtaParameters;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import fendevex.BaseResp;
import fendevex.ConfigUtil;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.MeshScanLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.CurrentDetectionModeCacheInstance;
import fendevex.cache.cachemodule.DetectionModeDetailCacheInstance;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.callback.MeshBindCallback;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.callback.MeshOTACallback;
import fendevex.callback.MeshScanCallback;
import fendevex.callback.MeshSceneCallback;
import fendevex.callback.MeshSimpleCmdCallback;
import fendevex.callback.MeshSimpleCmdSetCallback;
import fendevex.callback.MeshUnbindCallback;
import fendevex.ctrl.EndPointAttributeValue;
import fendevex.datamgr.LDSDeviceApi;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.lightshow.DiyLightShowReporter;
import fendevex.lightshow.DiyLightShowWrapper;
import fendevex.lightshow.DiyRhythmParam;
import fendevex.luaeffect.LuaEffectHelper;
import fendevex.luaeffect.LuaEffectParamWrapper;
import fendevex.meshota.MeshOTAElkInfo;
import fendevex.meshota.MeshOTAManager;
import fendevex.meshota.MeshOTAReporter;
import fendevex.meshota.MeshOTAResponseJsErrorCode;
import fendevex.meshota.MeshOtaRequestParam;
import fendevex.model.CustomScene;
import fendevex.model.GroupInfo;
import fendevex.model.MeshInfo;
import fendevex.model.NetworkingDevice;
import fendevex.model.NodeInfo;
import fendevex.model.Scene;
import fendevex.model.json.CustomEffectMode;
import fendevex.model.json.DSTRule;
import fendevex.model.json.DetectMode;
import fendevex.model.json.EffectModeConfig;
import fendevex.model.json.HSL;
import fendevex.model.json.MultiPropertyData;
import fendevex.model.json.OTAProgressBean;
import fendevex.model.json.RhythmStopAttrBean;
import fendevex.model.json.RoutineRule;
import fendevex.model.json.TimerBean;
import fendevex.strategy.group.GroupMemberCompat;
import fendevex.util.BleCompat;
import fendevex.util.LDSMeshUtil;
import fendevex.util.LDSModel;
import fendevex.util.MeshConstants;
import fendevex.util.ProcedureCollector;
import fendevex.util.SharedPreferenceHelper;
import fendevex.util.TimeRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.pqc.math.linearalgebra.ByteUtils;

@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {
    /**
     * Progress snapshot shared by the single-device OTA and the batch OTA flows. It is created
     * lazily the first time either one runs.
     */
    private OTAProgressBean otaProgress;
    private MeshDataManager meshDataManager;
    private BluetoothChangeReceiver bluetoothReceiver;
    public Context context;
    private Activity activity;
    private LDSGroupApi groupApi;
    private ProductFeatureManager productHelper;
    private ProductInfo productDataManager;
    private ServiceDelegate serviceDelegate;
    private final String logTag = BleMeshService.class.getName();
    JSONObject lastJsonData = null;
    /**
     * Set by connectMeshNetwork and by the first successful updateMeshData. updateMeshData
     * requests auto-connect only while this is false.
     */
    private boolean autoConnectStarted = false;
    /**
     * Time of the last getMeshData that was accepted, used for its 3 s throttle.
     */
    private long lastActionTime = 0L;
    /**
     * Starts with zero permits, so the acquire in clearMeshData blocks until the getMeshData
     * upload path calls release in its onComplete. Nothing in this class hands out a permit in any
     * other way.
     */
    private Semaphore commandSemaphore = new Semaphore(0);
    private boolean isReconnecting = false;
    private Set addCommands = new HashSet<>();
    /**
     * Holds Disposable values keyed by callback key; controlDevice cancels any live entry for its
     * key.
     */
    private HashMap cache = new HashMap<>();
    /**
     * Holds the addDevices polling subscription so that it can be cancelled once the config is
     * ready.
     */
    Disposable autoConnectDisposable = null;
    private boolean featureEnabled = false;

    /**
     * Receives the single int produced by readRssi before the device status query runs.
     */
    public interface DeviceStatusCallback {
        void onResult(int value);
    }

    /**
     * One control command: the target MACs, the model id, the value, and whether it targets all
     * devices or goes out as a broadcast.
     */
    public static class ControlDeviceRequest {
        final String callbackKey;
        final Set macs;
        final int modelId;
        final Object value;
        final boolean isAllControl;
        final boolean isBroadcastControl;

        ControlDeviceRequest(String callbackKey, Set macs, int modelId, Object value, boolean isAllControl,
                boolean isBroadcastControl) {
            this.callbackKey = callbackKey;
            this.macs = macs;
            this.modelId = modelId;
            this.value = value;
            this.isAllControl = isAllControl;
            this.isBroadcastControl = isBroadcastControl;
            MeshLog.i("instance  ControlDeviceRequest macs:" + macs + ",value=" + value + ",this.value:" + value);
        }

        @Override
        public String toString() {
            return "ControlDeviceRequest{macs='" + macs + "', modelId=" + modelId + ", value=" + value + "}";
        }
    }

    /**
     * One effect preset command: act 1 with a duration sets the preset, while perform uses act 0
     * and time -1.
     */
    public static class PresetRequest {
        public String action;
        public String callbackKey;
        public boolean isBroadcastControl;
        public String groupId;
        public List macs;
        public int effectId;
        public int time;
        public int act;

        public PresetRequest(String action, String callbackKey, boolean isBroadcastControl, String groupId, List macs,
                int effectId, int time, int act) {
            this.action = action;
            this.callbackKey = callbackKey;
            this.isBroadcastControl = isBroadcastControl;
            this.groupId = groupId;
            this.macs = macs;
            this.effectId = effectId;
            this.time = time;
            this.act = act;
        }

        @Override
        public String toString() {
            return "PresetRequest{, groupId='" + groupId + "', macs='" + macs + "', effectId=" + effectId + ", time="
                    + time + ", act=" + act + "}";
        }
    }

    /**
     * Dispatches one JS bridge action. data is a JSON string. Most actions answer through
     * postJsBridgeCallback under callbackKey, and a parse error usually ends in a catch that only
     * logs.
     */
    private void dispatchWebAction(Activity activity, String callbackKey, String action, String data) {
        // Filled only by addDevice from the optional "OOBData" field; every other action leaves it
        // null.
        byte[] OOBData = null;
        switch (action) {
            case "startScan": {
                // Cancels the timer before scanning starts; addDevice does the same.
                cancelTimer();
                MeshScanLog.d("BleMeshServiceImpl web -> start scan");
                JSONObject response = SIGMesh.getInstance().startScan(new MeshScanCallback() {
                    @Override
                    public void onDeviceFound(NetworkingDevice device, String meshDeviceId, String mac, String cbData) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("meshDeviceId", meshDeviceId);
                            if (device != null) {
                                data.put("protocolVer", device.nodeInfo.protocolVersion);
                                data.put("rssi", device.rssi);
                            }
                            data.put("mac", mac);
                            data.put("advertisingData", cbData);
                            data.put("veryLowBattery", device.veryLowBattery);
                            MeshLog.i("BleMesh scan report:" + device.veryLowBattery + ",mac:" + mac);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postJsCallH5ByNative("onBroadcast", data.toString());
                    }
                });
                // The start result goes back at once through EventBus. Each device found later
                // arrives as a separate "onBroadcast" event.
                EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, response.toString()));
                break;
            }
            case "setEffectMode":
            case "performEffectMode":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    boolean groupControl = jsonData.optBoolean("isBroadcastControl");
                    // The single "mac" and the "macs" array are merged into one list. A MAC that
                    // appears in both is kept twice, since a List does not remove duplicates.
                    List<String> macAddresses = new ArrayList<>();
                    // With isBroadcastControl set, no MACs are collected, so the group id below is
                    // what gets used.
                    if (!groupControl) {
                        String mac = jsonData.optString("mac");
                        if (!TextUtils.isEmpty(mac)) {
                            macAddresses.add(mac);
                        }
                        JSONArray macs = jsonData.optJSONArray("macs");
                        if (macs != null && macs.length() > 0) {
                            for (int i = 0; i < macs.length(); i++) {
                                macAddresses.add(macs.getString(i));
                            }
                        }
                        // Nodes that are unknown or offline are removed, so commands go only to
                        // devices that can answer.
                        Iterator<String> iterator = macAddresses.iterator();
                        while (iterator.hasNext()) {
                            String dstMac = iterator.next();
                            NodeInfo dstNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMac);
                            if (dstNode == null || !dstNode.isOnline()) {
                                MeshLog.i("control preset 设备:" + dstMac + ",不在线，从控制列表中移除");
                                iterator.remove();
                            }
                        }
                    }
                    int effectId = jsonData.getInt("effectId");
                    // performEffectMode sends duration -1 and act 0. setEffectMode requires
                    // "durationTime", and a missing value throws into the catch below, which
                    // leaves the page without an answer, and sends act 1.
                    int duration = -1;
                    int act = 0;
                    if (action.equals("setEffectMode")) {
                        duration = jsonData.getInt("durationTime");
                        act = 1;
                    }
                    String groupId = jsonData.optString("groupId");
                    // performEffectMode goes through the preset path as a list with one request.
                    // setEffectMode sends its commands directly below.
                    if (action.equals("performEffectMode")) {
                        PresetRequest presetRequest = new PresetRequest(action, callbackKey, groupControl, groupId, macAddresses, effectId, duration, act);
                        List<PresetRequest> requestList = new ArrayList<>();
                        requestList.add(presetRequest);
                        controlPreset(requestList);
                    } else {
                        // One command is sent per MAC, each with its own callback. The page
                        // therefore gets one answer per device on the same callback key.
                        if (!macAddresses.isEmpty()) {
                            for (int i = 0; i < macAddresses.size(); i++) {
                                SIGMesh.getInstance().setEffectMode(groupId, macAddresses.get(i), effectId, duration, act, new MeshCustomcmdCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMsg, Object obj) {
                                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                                    }
                                });
                            }
                        } else if (!TextUtils.isEmpty(groupId)) {
                            SIGMesh.getInstance().setEffectMode(groupId, "", effectId, duration, act, new MeshCustomcmdCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg, Object obj) {
                                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getCurrentCustomizeEffectMode":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String mac = jsonData.getString("mac");
                    SIGMesh.getInstance().getCurrentCustomEffectMode(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int enable = (Integer) obj;
                            JSONObject o = new JSONObject();
                            try {
                                // A reported value of 0xFF becomes status 0, and any other value
                                // becomes status 1. The raw value is passed on as "enable".
                                o.put("status", enable == 0xFF ? 0 : 1);
                                o.put("enable", enable);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(o).toString(), action);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "stopOTA":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String fwVersion = jsonObject.optString("version");
                    jsonObject.optString("modelId");
                    // shortModelId is read as hexadecimal, so "1a" gives 26. A missing value
                    // parses "" and throws, and the empty catch leaves the page without an answer.
                    long vid = Long.parseLong(jsonObject.optString("shortModelId"), 16);
                    MeshOTAManager.getInstance().stopMeshOtaPlan(fwVersion, vid, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            MeshLog.logMeshOta("stopMeshOtaPlan success");
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            MeshLog.logMeshOta("stopMeshOtaPlan fail");
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "getProvisionerAddress":
            case "getNetworkEncryptInfo":
            case "getDeviceAddress":
                // These actions are handed to the product data manager unchanged.
                productDataManager.handleData(activity, callbackKey, action, data);
                break;
            case "getSecurityAlarm":
            case "cancelSecurityAlarm":
            case "getWallWasherLightStatus":
            case "setSecurityAlarm":
            case "getEnergyMode":
            case "setEnergyMode":
            case "controlWallWasherLight":
                // These actions are handed to the product feature helper unchanged.
                productHelper.handleData(activity, callbackKey, action, data);
                break;
            case "test_connect_state":
                // The connect state is sent as an event, not as an answer to a callback key.
                postJsCallH5ByNative("test_connect_state", meshDataManager.getConnectState().toString());
                break;
            case "setVoiceRhythmStopAttr":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dstMac = jsonObject.optString("mac", "");
                    String groupId = jsonObject.optString("groupId", "");
                    JSONArray itemArray = jsonObject.getJSONArray("models");
                    RhythmStopAttrBean rhythmStopAttrBean = RhythmStopAttrBean.create(dstMac, groupId, itemArray);
                    SIGMesh.getInstance().setVoiceRhythmStopAttr(rhythmStopAttrBean, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getDevices":
                // The device list is posted as it is, without a BaseResp wrapper.
                postJsBridgeCallback(callbackKey, SIGMesh.getInstance().devices().toString(), action);
                break;
            case "removeGroupMember":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int groupId = jsonData.getInt("groupId");
                    JSONArray macs = new JSONArray();
                    // A single "mac" takes precedence over "macs". When neither is present, an
                    // empty array is passed on.
                    if (jsonData.has("mac")) {
                        macs.put(jsonData.get("mac"));
                    } else if (jsonData.has("macs")) {
                        macs = jsonData.getJSONArray("macs");
                    }
                    reportElkLog(MeshConstants.TRACE_ID_GROUP, "removeGroupMember params:" + data, "info");
                    // The DIY rhythm cache key is the group id followed by the literal text, so
                    // group 5 gives "5performDIYRhythm". The cached rhythm for the group is
                    // dropped because its membership changes.
                    String key = groupId + "performDIYRhythm";
                    DiyRhythmParam cache = DiyRhythmCacheInstance.getInstance().get(key);
                    if (cache != null) {
                        DiyRhythmCacheInstance.getInstance().remove(key);
                    }
                    GroupMemberCompat groupMemberCompat = new GroupMemberCompat(meshDataManager);
                    groupMemberCompat.removeGroupMembers(callbackKey, groupId, macs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "batchOTA": {
                MeshOtaRequestParam meshOtaRequestParam = new MeshOtaRequestParam();
                try {
                    // The progress bean is created only once and shared with the single-device OTA
                    // flow.
                    if (otaProgress == null) {
                        otaProgress = new OTAProgressBean();
                    }
                    MeshLog.logMeshOta("web->batchOta(meshOta) data:" + data);
                    setKeepScreenOn(activity, true);
                    // Parse errors land in the catch. There the page gets ERROR_PARAM and the
                    // failed parameters are reported to ELK.
                    meshOtaRequestParam.parse(data);
                    meshOtaRequestParam.otaCallback = new MeshOTACallback() {
                        @Override
                        public void onStop(String dstMac) {
                            // A user stop shows up as progress -1 and also answers the page with
                            // ERROR_USER_CANCEL.
                            onMeshOTAProgress(dstMac, -1, "手动终止", false);
                            MeshOTAResponseJsErrorCode code = MeshOTAResponseJsErrorCode.ERROR_USER_CANCEL;
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(code.getCode(), code.getDescription()).toString(), action);
                        }

                        @Override
                        public void onStage(int stage) {

                        }

                        @Override
                        public void onSuccess(String mac) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String message, String dstMac) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, MeshOTAResponseJsErrorCode.fromCode(errorCode).getDescription()).toString(), action);
                            // On failure the screen is allowed to turn off again and progress -1
                            // is sent together with the message.
                            setKeepScreenOn(activity, false);
                            onMeshOTAProgress(dstMac, -1, message, false);
                        }

                        @Override
                        public void onProgress(int progress, String mac, int remainMinute) {
                            onMeshOTAProgress(mac, progress, "", false);
                        }
                    };
                    MeshOtaParameters meshOtaParameters = new MeshOtaParameters(meshOtaRequestParam);
                    MeshService.l().D(meshOtaParameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    MeshOTAResponseJsErrorCode code = MeshOTAResponseJsErrorCode.ERROR_PARAM;
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(code.getCode(), code.getDescription()).toString(), action);
                    MeshOTAElkInfo info = new MeshOTAElkInfo();
                    info.meshOtaRequestParam = meshOtaRequestParam;
                    info.setFailed();
                    info.failReason = "exception:" + e.getMessage();
                    MeshOTAReporter.meshOtaAppToDistributorReporter(info);
                }
                break;
            }
            case "controlGroup":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int groupId = jsonData.getInt("groupId");
                    int modelId = jsonData.getInt("modelId");
                    Object value = jsonData.get("value");
                    MeshLogNew.v("web->组控,groupid:" + groupId + ",model:" + modelId + ",value:" + value);
                    // controlGroup answers synchronously. A malformed parameter answers -1 with
                    // the parse message.
                    JSONObject result = SIGMesh.getInstance().controlGroup(groupId, modelId, value);
                    postJsBridgeCallback(callbackKey, result.toString(), action);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "error parameter :" + e.getMessage()).toString(), action);
                }
                break;
            case "getSingleCappedAlarm":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dstMac = jsonObject.optString("mac", "");
                    SIGMesh.getInstance().getSingleCappedAlarm(dstMac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int onOff = (Integer) obj;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("onOff", onOff);
                                json.put("mac", dstMac);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            MeshLog.e("单头灯报警设置查询:mac" + dstMac + ",onOff:" + onOff);
                            ElkLogBuilder.with(BleMeshServiceImpl.this)
                                    .module("LdsBleMesh")
                                    .message("单头灯报警设置查询:mac" + dstMac + ",onOff:" + onOff)
                                    .level("info")
                                    .traceId(MeshConstants.TRACE_ID_LOW_POWER)
                                    .build().report();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "performCustomizeEffectMode":
                try {
                    CustomEffectMode effectMode = new Gson().fromJson(data, CustomEffectMode.class);
                    SIGMesh.getInstance().setCustomEffectMode(effectMode, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getDetectionMode":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String dstMACParameter = jsonObject.optString("mac");
                    final int modeParameter = jsonObject.optInt("mode");
                    MeshLogNew.i("web->getDetectionMode, mac:" + dstMACParameter + ",mode:" + modeParameter);
                    // This callback carries its own key, read back with getCallbackKey, instead of
                    // capturing the local variable.
                    SIGMesh.getInstance().getDetectionModeParams(dstMACParameter, modeParameter, new MeshCustomcmdCallback(callbackKey) {
                        @Override
                        public void onSuccess(Object obj) {
                            if (obj instanceof DetectMode) {
                                // Removes the pending cache-handler message with id 5202;
                                // getCurrentDetectionMode uses 5201 for its own.
                                DetectionModeDetailCacheInstance.getInstance().removeCacheHandlerMsg(5202);
                                DetectMode detectMode = (DetectMode) obj;
                                JSONObject objTmp = detectMode.toJson();
                                if (objTmp == null) {
                                    Timber.tag(logTag).i("getDetectionMode mode:" + modeParameter + ",onSuccess fail");
                                    postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(-1, "detect mode gson to json err").toString(), action);
                                } else {
                                    Timber.tag(logTag).i("getDetectionMode mode:" + modeParameter + ",onSuccess, duration:" + detectMode.duration + ",callback:" + this);
                                    // A response for a different mode than the one asked for fails
                                    // with -1. The response is still cached below under that MAC's
                                    // key.
                                    if (detectMode.mode != modeParameter) {
                                        postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(-1, "请求的mode:" + modeParameter + ",与响应得到的mode:" + detectMode.mode + "不一致").toString(), action);
                                    } else {
                                        postJsBridgeCallback(getCallbackKey(), BaseResp.generatorSuccessResp(objTmp).toString(), action);
                                    }
                                    NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMACParameter);
                                    if (node != null) {
                                        // The cache key joins MAC, mesh address and call name,
                                        // e.g. "AA:BB:CC:DD:EE:FF_12_getDetectionMode". A node
                                        // that comes back with a new address therefore does not
                                        // hit the old entry.
                                        DetectionModeDetailCacheInstance.getInstance().put(dstMACParameter + "_" + node.meshAddress + "_getDetectionMode", detectMode);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            Timber.tag(logTag).i("getDetectionMode onFail mode:" + modeParameter + ",callback:" + this);
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setCountdown":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.optString("mac");
                    // Only CountDownEnable equal to 1 turns the countdown on; any other value or a
                    // missing key turns it off.
                    boolean enable = jsonObject.optInt("CountDownEnable") == 1;
                    int type = jsonObject.optInt("CountDownType");
                    int remainTime = jsonObject.optInt("CountDown");
                    SIGMesh.getInstance().setCountDown(mac, enable, type, remainTime, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Success is posted only when the payload is an int array; any other
                            // payload gets no answer.
                            if (obj instanceof int[]) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "exception:" + e.getMessage()).toString(), action);
                }
                break;
            case "removeDevice":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // Without a "mac" key nothing is removed and the page gets no answer.
                    if (jsonData.has("mac")) {
                        String mac = jsonData.getString("mac");
                        MeshLogNew.v("js invoke 删除设备:" + mac);
                        // The cached device info is dropped before unbinding starts, whatever the
                        // outcome.
                        DeviceInfoFileCacheInstance.getInstance().remove(mac);
                        SIGMesh.getInstance().removeDevice(mac, false, new MeshUnbindCallback() {
                            @Override
                            public void onUnBindFail(int errorCode, String message) {
                                String lastDirectMac = SIGMesh.getInstance().getLastDirectMac();

                                // An unbind failure still answers the page with a success response
                                // carrying the message. If the device was the last directly
                                // connected one, that reference is cleared so auto-connect does
                                // not aim at it.
                                if (mac.equals(lastDirectMac)) {
                                    MeshLogNew.v("删除 主 节点失败【未在meshjson中找到】，重置最近主节点为null");
                                    SIGMesh.getInstance().setLastDirectMac(null);
                                }

                                MeshLogNew.v("js invoke 删除设备失败【未在meshjson中找到】:" + BaseResp.generatorSuccessResp(message).toString());
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(message).toString(), action);
                            }

                            @Override
                            public void onUnBindSuccess(String cbmac, int meshAddr, boolean allSuccess) {
                                // Clears the last direct MAC when the removed device was the one
                                // used for the direct connection.
                                if (cbmac.equals(SIGMesh.getInstance().getLastDirectMac())) {
                                    MeshLogNew.v("删除 主 设备成功，重置最近主节点为null");
                                    SIGMesh.getInstance().setLastDirectMac(null);
                                }
                                reportMeshJsonReport("删除设备(" + cbmac + ")成功，设置mesh needUpload为true");
                                // A successful removal changes the mesh config, so it is marked
                                // for upload.
                                meshDataManager.setNeedUpload(true);
                                MeshLogNew.v("resposne js 删除设备成功:" + BaseResp.generatorSuccessResp(allSuccess).toString());
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(allSuccess).toString(), action);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "addGroup":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int groupId = jsonData.getInt("groupId");
                    MeshLogNew.v("时序addGroup,groupId:" + groupId);
                    String groupType = "normal";
                    if (jsonData.has("groupType")) {
                        groupType = jsonData.getString("groupType");
                    }
                    int groupAddr = SIGMesh.getInstance().addGroup(groupId, groupType);
                    // addGroup returns -1 when no group address can be given out, which becomes
                    // code 425. flagAddGroup is reset on both paths.
                    if (groupAddr != -1) {
                        MeshDataManager.flagAddGroup = false;
                        // When members are listed, the answer to the page comes from
                        // GroupMemberCompat rather than from this method.
                        if (jsonData.has("macs")) {
                            JSONArray macs = jsonData.getJSONArray("macs");
                            boolean onlyCloudOnline = jsonData.optBoolean("onlyCloudOnline", false);
                            reportElkLog(MeshConstants.TRACE_ID_GROUP, "addGroupMember params:" + data, "info");
                            GroupMemberCompat groupMemberCompat = new GroupMemberCompat(meshDataManager);
                            groupMemberCompat.addGroupMembers(macs, null, groupId, onlyCloudOnline, callbackKey);
                        } else {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }
                    } else {
                        MeshDataManager.flagAddGroup = false;
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(425, "allocate group address fail or has been full").toString(), action);
                    }
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(0, "exception:" + e.getMessage()).toString(), action);
                }
                break;
            case "addScene":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int sceneId = jsonData.getInt("sceneId");
                    int sceneAddr = SIGMesh.getInstance().addScene(sceneId);
                    // -1 means no scene address is free, which becomes code 419.
                    if (sceneAddr != -1) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                    } else {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(419, "The scene address is full").toString(), action);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "clearMeshData":
                SIGMesh.getInstance().executorTask(new Runnable() {
                    @Override
                    public void run() {
                        if (SharedPreferenceHelper.isNeedUpload(context)) {
                            try {
                                MeshLog.d("wait for uploading mesh json file,then clear data ,semaphore.acquire");
                                // This blocking wait runs inside SIGMesh's executor, not on the
                                // bridge thread. While a mesh upload is pending, clearing the data
                                // has to wait until the upload for the previous house has
                                // finished.
                                commandSemaphore.acquire();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        meshDataManager.clear(callbackKey);
                    }
                });
                break;
            case "test_idle":
                MeshService.l().p(false, "ACTION_TEST_IDLE");
                break;
            case "getLightsRhythmStatus":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    try {
                        String dstMac = jsonObject.getString("mac");
                        final LightsRhythmService lightsRhythmService = ARouter.getInstance().navigation(LightsRhythmService.class);
                        JSONObject jsonObject1 = new JSONObject();
                        if (lightsRhythmService != null) {
                            JSONArray hasRhythmDevices = lightsRhythmService.getRhythmDevices();
                            // With no active rhythm or no rhythm devices, an answer of support 1,
                            // status 0 is posted at once. The device query further down still runs
                            // and posts its own answer on the same key.
                            if (!lightsRhythmService.isRhythm() || hasRhythmDevices.length() == 0) {
                                jsonObject1.put("support", 1);
                                jsonObject1.put("status", 0);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(jsonObject1).toString(), action);
                            } else {
                                String findGroupId = null;
                                int rhythmStatus = 0;
                                // The loop stops at the first BLEMesh entry whose MAC matches or
                                // that carries a group id. Entries with any other protocolType are
                                // skipped.
                                for (int i = 0; i < hasRhythmDevices.length(); i++) {
                                    JSONObject oneObject = (JSONObject) hasRhythmDevices.get(i);
                                    String protocolType = oneObject.get("protocolType").toString();
                                    JSONObject protocolData = (JSONObject) oneObject.get("protocolData");
                                    if ("BLEMesh".equals(protocolType)) {
                                        String macRhythm = null;
                                        if (protocolData.has("mac")) {
                                            macRhythm = protocolData.getString("mac");
                                        }
                                        if (protocolData.has("groupId")) {
                                            findGroupId = protocolData.getString("groupId");
                                        }
                                        // A direct MAC match means status 1. Otherwise the status
                                        // comes from the group found in the same entry.
                                        if (macRhythm != null && macRhythm.equals(dstMac)) {
                                            // the device itself has a rhythm
                                            rhythmStatus = 1;
                                            break;
                                        } else if (findGroupId != null) {
                                            // query the rhythm status of the device's group
                                            rhythmStatus = SIGMesh.getInstance().getRhythmStatusForMac(findGroupId, dstMac);
                                            break;
                                        }
                                    }
                                }
                                // The immediate answer is posted only when no group id was found.
                                // When one was found, only the device query below answers.
                                if (findGroupId == null) {
                                    jsonObject1.put("support", 1);
                                    jsonObject1.put("status", rhythmStatus);
                                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(jsonObject1).toString(), action);
                                }
                            }
                        }
                        // The device query reuses the same JSON object, so its support and status
                        // values, params[0] and params[1], replace any set above.
                        final JSONObject finalJsonObject = jsonObject1;
                        MeshLogNew.v("查下律动状态 web触发调用 getLightsRhythmStatus");
                        SIGMesh.getInstance().getLightsRhythmStatus(dstMac, new MeshCustomcmdCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                if (obj instanceof int[]) {
                                    int[] params = (int[]) obj;
                                    try {
                                        finalJsonObject.put("support", params[0]);
                                        finalJsonObject.put("status", params[1]);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(finalJsonObject).toString(), action);
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg, Object obj) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getCurrentDetectionMode":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String dstMAC = jsonObject.optString("mac");
                    MeshLogNew.i("web->getCurrentDetectionMode,mac:" + dstMAC);
                    SIGMesh.getInstance().getCurrentDetectionMode(dstMAC, new MeshCustomcmdCallback(callbackKey) {
                        @Override
                        public void onSuccess(Object obj) {
                            CurrentDetectionModeCacheInstance.getInstance().removeCacheHandlerMsg(5201);
                            JSONObject jsonObject = new JSONObject();
                            int mode = 0;
                            try {
                                // A payload that is not an Integer leaves mode at 0. The page then
                                // gets success without a "mode" field, and 0 is cached.
                                mode = (Integer) obj;
                                jsonObject.put("mode", mode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorSuccessResp(jsonObject).toString(), action);
                            NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMAC);
                            if (node != null) {
                                // Same key scheme as getDetectionMode: MAC, mesh address and call
                                // name joined with underscores.
                                CurrentDetectionModeCacheInstance.getInstance().put(dstMAC + "_" + node.meshAddress + "_getCurrentDetectionMode", mode);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getCacheBattery":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray macArray = jsonObject.getJSONArray("macs");
                    MeshLog.i("web->getCacheBattery macs:" + macArray);
                    SIGMesh.getInstance().getCacheBatterys(macArray, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(obj).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setDST": {
                DSTRule rule = new Gson().fromJson(data, DSTRule.class);
                SIGMesh.getInstance().setDST(rule, new MeshCustomcmdCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg, Object obj) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                    }
                });
                break;
            }
            case "addDevices":
                try {
                    boolean meshJsonFileExist = false;
                    final String houseId1 = SharedPreferenceHelper.getHouseId(context.getApplicationContext());
                    final String configPath = ConfigUtil.getConfigPath(context, houseId1);
                    if (!TextUtils.isEmpty(configPath)) {
                        File configFile = new File(configPath, "mesh.json");
                        meshJsonFileExist = configFile.exists();
                    }
                    final MeshInfo meshInfo = SIGMesh.getInstance().getMeshInfo();
                    boolean netKeyExist = !TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex());
                    MeshJsonReporter.reportInfo("配网前 netKeyExist:" + netKeyExist + ",meshJsonFileExist:" + meshJsonFileExist + ",houseid:" + houseId1);
                    // A cloud fetch is forced only when both the local mesh.json and the default
                    // network key are missing. If either one exists, devices are added at once.
                    if (!meshJsonFileExist && !netKeyExist) {
                        MeshJsonReporter.reportWarning("配网前从云端获取mesh信息,houseid:" + houseId1);
                        forceUpdateConfig();
                        // poll up to 5 times, every 2 seconds, until the mesh config fetched from the cloud is available
                        Observable.intervalRange(0L, 5L, 0L, 2000L, TimeUnit.MILLISECONDS)
                                .K(io.reactivex.schedulers.a.d())
                                .a(new Observer<Long>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription handle is kept in this field so that
                                        // onComplete can cancel the ticks that have not fired yet.
                                        autoConnectDisposable = d;
                                    }

                                    @Override
                                    public void onNext(Long aLong) {
                                        // Reads the same meshInfo object captured before polling
                                        // started, so a network key written into it later becomes
                                        // visible here.
                                        boolean meshJsonFileExist1 = new File(configPath, "mesh.json").exists();
                                        boolean netKeyEmpty1 = TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex());
                                        if (!meshJsonFileExist1 && netKeyEmpty1) {
                                            MeshJsonReporter.reportInfo("配网前，meshjson正在获取中");
                                        } else {
                                            MeshJsonReporter.reportInfo("配网前,获取meshjson以及networkkey【成功】，继续配网" +
                                                    "，meshjsonExist?" + meshJsonFileExist1 + ",netkey:" + meshInfo.getDefaultNetKeyHex());
                                            // Once mesh.json or the network key is present,
                                            // onComplete is called directly. It disposes the
                                            // subscription, so the remaining ticks never fire and
                                            // adding starts exactly once.
                                            onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        MeshJsonReporter.reportWarning("配网前获取meshjson以及networkkey【失败】," + "error:" + (e != null ? e.getMessage() : "") + ",houseid:" + houseId1);
                                    }

                                    @Override
                                    public void onComplete() {
                                        // This is reached either from onNext, when the config is
                                        // ready, or after the fifth tick, when the Observable
                                        // completes on its own. The same file and key check below
                                        // decides which of the two cases it is.
                                        Disposable disposable = autoConnectDisposable;
                                        if (disposable != null && !disposable.isDisposed()) {
                                            autoConnectDisposable.dispose();
                                        }
                                        boolean meshJsonFileExist1 = new File(configPath, "mesh.json").exists();
                                        boolean netKeyEmpty1 = TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex());
                                        // After all five ticks, if the config is still missing,
                                        // the page gets code -1 through EventBus instead of
                                        // postJsBridgeCallback, and no devices are added.
                                        if (!meshJsonFileExist1 && netKeyEmpty1) {
                                            MeshJsonReporter.reportWarning("配网前获取meshjson以及networkkey【失败】" +
                                                    ",houseid:" + houseId1);
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("desc", "配网前获取meshjson以及networkkey失败");
                                                jsonObject.put("code", -1);
                                                EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, jsonObject.toString()));
                                            } catch (Exception e) {

                                            }
                                        } else {
                                            startAddDevices(data, callbackKey, action);
                                        }
                                    }
                                });
                    } else {
                        startAddDevices(data, callbackKey, action);
                    }
                } catch (Exception e) {
                    MeshLog.debugInfo("BleMeshServiceImpl.Action_Add_devices.exception" + e.toString());
                }
                break;
            case "test_attack":
                test();
                break;
            case "getFilamentLampMode":
                try {
                    JSONObject object = new JSONObject(data);
                    String dstMeshAddr = object.optString("mac");
                    SIGMesh.getInstance().getFilamentLampMode(dstMeshAddr, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                int mode = (Integer) obj;
                                JSONObject responseJson = new JSONObject();
                                responseJson.put("mode", mode);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(responseJson).toString(), action);
                            } catch (Exception ex) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "response exception:" + ex.getMessage()).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String message, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, message).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                }
                break;
            case "getAlarmStatus":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.optString("mac", "");
                    SIGMesh.getInstance().getAlarmStatus(deviceMac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int status = (Integer) obj;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("status", status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "removeSceneRule":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int sceneId = jsonObject.getInt("sceneId");
                    String mac = jsonObject.getString("mac");
                    reportElkLog(MeshConstants.TRACE_ID_SCENE, "removeSceneAction mac:" + mac + ",sceneId:" + sceneId + ",params:" + data, "info");
                    SIGMesh.getInstance().removeSceneAction(sceneId, mac, new MeshSceneCallback(SIGMesh.getInstance(), callbackKey) {
                        @Override
                        public void onSuccess(int successAddAction, Scene sceneFellow, int stopAddCmd) {
                            // Removing a scene rule changes the mesh config, so it is marked for
                            // upload.
                            reportMeshJsonReport("删除 mesh scene rule 成功，设置mesh needUpload为true");
                            meshDataManager.setNeedUpload(true);
                            postJsBridgeCallback(getCallbackkey(), BaseResp.generatorSuccessResp().toString(), action);
                            reportElkLog(MeshConstants.TRACE_ID_SCENE, "removeSceneAction success mac:" + mac + ",sceneId:" + successAddAction, "success");
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Scene sceneFellow, int cmdFailId) {
                            postJsBridgeCallback(getCallbackkey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                            reportElkLog(MeshConstants.TRACE_ID_SCENE, "removeSceneAction fail mac:" + mac + ",sceneId:" + sceneId, "failure");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "addDevice":
                try {
                    cancelTimer();
                    JSONObject jsonData = new JSONObject(data);
                    if (jsonData.has("mac")) {
                        final String mac = jsonData.getString("mac");
                        // Collection of the provisioning steps is switched on per MAC. It is ended
                        // on both success and failure.
                        ProcedureCollector.setProvisionCollectEnable(mac, true);
                        // OOBData is optional; without it, null is passed to addDevice.
                        if (jsonData.has("OOBData")) {
                            OOBData = MeshUtils.t(jsonData.getString("OOBData"));
                            MeshLog.d("OOBData:" + jsonData.getString("OOBData"));
                            MeshLog.d("OOBDataBytes:" + ByteUtils.e(OOBData));
                        }
                        SIGMesh.getInstance().addDevice(mac, OOBData, new MeshBindCallback() {
                            @Override
                            public void onBindSuccess(String cbMac, NetworkingDevice networkingDevice, String nativeJsonStr) {
                                // The device just added becomes the last direct MAC, which the
                                // auto-connect started below can then reach.
                                SIGMesh.getInstance().setLastDirectMac(cbMac);
                                MeshLogNew.v("添加设备成功，将新加的设备:" + cbMac + "--> 设置为最近的直连mac设备");
                                meshDataManager.setNeedUpload(true);
                                final Map<String, Object> stringObjectMap = new HashMap<>();
                                // Success uses code 200 together with the new node's mesh address
                                // and MAC.
                                stringObjectMap.put("code", 200);
                                stringObjectMap.put("nodeAddress", networkingDevice.nodeInfo.meshAddress);
                                stringObjectMap.put("macAddress", cbMac);
                                postJsBridgeCallback(callbackKey, BaseResp.map2Json(stringObjectMap).toString(), action);
                                // The new device is reported as online (1) right away, before
                                // auto-connect has run.
                                onDeviceOnlineChange(cbMac, 1);
                                ConnectReporter.report("single device addSuccess, autoConnect request");
                                SIGMesh.getInstance().autoConnect();
                                ProcedureCollector.endCollectAndClear(cbMac, "");
                                ProcedureCollector.addAndReportELK(BaseResp.map2Json(stringObjectMap).toString(), "mesh", Thread.currentThread().getId(), ProcedureCollector.FUNC_MESH_PROVISION);
                            }

                            @Override
                            public void onBindFail(int code, String msg) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(code, msg).toString(), action);
                                ProcedureCollector.endCollectThenReport(mac, "");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getEnergyConsumption":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.optString("mac", "");
                    SIGMesh.getInstance().getEnergyConsumption(deviceMac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("energy", obj);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "setPlayList":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.getString("mac");
                    boolean playListEnable = jsonObject.optBoolean("playListEnable");
                    JSONObject playListJson = jsonObject.optJSONObject("playList");
                    int time = 0;
                    List<Integer> list = new ArrayList<>();
                    int direction = 0;
                    if (playListJson != null) {
                        time = playListJson.optInt("time");
                        JSONArray listJson = playListJson.optJSONArray("list");
                        if (listJson != null) {
                            for (int index = 0; index < listJson.length(); index++) {
                                list.add(listJson.getInt(index));
                            }
                        }
                        direction = playListJson.optInt("direction");
                    }
                    SIGMesh.getInstance().setPlayList(mac, playListEnable, time, list, direction, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json = (JSONObject) obj;
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getPIRConfig":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.optString("mac", "");
                    SIGMesh.getInstance().getPIRConfig(deviceMac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("level", obj);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "getOfflinePageStatus":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.getString("mac");
                    SIGMesh.getInstance().getOfflinePageStatus(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object params) {
                            OfflinePageStatus status = (OfflinePageStatus) params;
                            JSONObject json = new JSONObject();
                            try {
                                // The other flags are included only when the Bluetooth permission
                                // is present.
                                json.put("hasBlePermission", status.a);
                                if (status.a) {
                                    json.put("hasFindDevice", status.b);
                                    json.put("isLowCacheBattery", status.d);
                                    json.put("hasMoreThan2Devices", status.e);
                                    json.put("isWeakRssi", status.c);
                                    json.put("isScanAbilityEnable", status.f);
                                }
                                MeshLog.i("OfflinePageStatus:" + json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            // Every failure reaches the page as -1 with a fixed message; the
                            // original code is not passed on.
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(-1, "未知错误").toString(), action);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "setTemporaryControlDuration": {
                String defaultMac = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "mac" is sent as "" and a missing "duration" as 0.
                    String mac = jsonObject.has("mac") ? jsonObject.getString("mac") : defaultMac;
                    int duration = jsonObject.has("duration") ? jsonObject.getInt("duration") : 0;
                    SIGMesh.getInstance().setTemporaryControlDuration(mac, duration, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "setAvailableEndpoint":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String macAddress = jsonData.optString("mac");
                    String groupId = jsonData.optString("groupId");
                    int value1 = jsonData.optInt("endpoint");
                    int value2 = jsonData.optInt("cycleDuration");
                    SIGMesh.getInstance().setAvailableEndpoint(macAddress, groupId, value1, value2, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int[] data = (int[]) obj;
                            JSONObject o = new JSONObject();
                            try {
                                o.put("endpoint", data[0]);
                                // "cycleDuration" is included only when the device returned at
                                // least two values.
                                if (data.length >= 2) {
                                    o.put("cycleDuration", data[1]);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(o).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp("").toString(), action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getPlayList":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.getString("mac");
                    boolean isReadAll = jsonObject.optBoolean("readAll", false);
                    SIGMesh.getInstance().getPlayList(mac, isReadAll, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json = (JSONObject) obj;
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "findDevice":
                try {
                    JSONArray macs = new JSONObject(data).optJSONArray("macs");
                    // Only the first MAC in the list is sent. An empty or missing list gets no
                    // answer.
                    if (macs != null && macs.length() > 0) {
                        String mac = macs.optString(0);
                        SIGMesh.getInstance().findDiyRhythmDevice(mac);
                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                    }
                } catch (Exception e) {
                }
                break;
            case "removeGroup":
                try {
                    MeshLogNew.i("web->removeGroup");
                    JSONObject jsonData = new JSONObject(data);
                    int groupIdToRemove = jsonData.getInt("groupId");
                    // The group is marked for upload and flagAddGroup is reset after removal.
                    JSONObject response = SIGMesh.getInstance().removeGroup(groupIdToRemove);
                    reportMeshJsonReport("删除mesh group成功,设置mesh needUpload为true");
                    meshDataManager.setNeedUpload(true);
                    postJsBridgeCallback(callbackKey, response.toString(), action);
                    MeshDataManager.flagAddGroup = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getDIYRhythmSupport":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.optJSONArray("macs");
                    // A missing "macs" array makes jsonArray null. The call then ends in the
                    // catch, which only logs, so the page gets no answer.
                    String macs[] = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        macs[i] = jsonArray.optString(i);
                    }
                    SIGMesh.getInstance().getDiyRhythmSupport(macs, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The payload is forwarded as it is, without a BaseResp wrapper.
                            postJsBridgeCallback(callbackKey, obj.toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            // Every failure is reported as 400 with an empty message.
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(400, "").toString(), action);
                        }
                    });
                } catch (Exception e) {
                    MeshLog.e("getDiyRhythmSupport error:" + e.getMessage());
                }
                break;
            case "getCacheVersion":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray macArray = jsonObject.getJSONArray("macs");
                    MeshLog.i("web->getCacheVesion macs:" + macArray);
                    SIGMesh.getInstance().getCacheDevVersions(macArray, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(obj).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "removeScene":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int sceneIdToRemove = jsonData.getInt("sceneId");
                    // A removed scene changes the mesh config, so it is marked for upload.
                    JSONObject response2 = SIGMesh.getInstance().removeScene(sceneIdToRemove);
                    reportMeshJsonReport("删除 mesh scene 成功，设置mesh needUpload为true");
                    meshDataManager.setNeedUpload(true);
                    postJsBridgeCallback(callbackKey, response2.toString(), action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "removeTimer":
                try {
                    TimerBean timerBean = new TimerBean();
                    timerBean.parse(data);
                    SIGMesh.getInstance().removeTimer(timerBean, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // A partial success is answered as a failure with code -1.
                            boolean allSuccess = (Boolean) obj;
                            if (allSuccess) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                            } else {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "部分成功").toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "getTime":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.getString("mac");
                    SIGMesh.getInstance().getDevTime(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "OTA":
                try {
                    ProcedureCollector.startCollect(ProcedureCollector.FUNC_Mesh_OTA, 1);
                    if (otaProgress == null) {
                        otaProgress = new OTAProgressBean();
                    }
                    setKeepScreenOn(activity, true);
                    JSONObject jsonObject2 = new JSONObject(data);
                    String mac1 = jsonObject2.getString("mac");
                    String url = jsonObject2.getString("url");
                    MeshLogNew.ota("web->ota_upgrade,mac:" + mac1 + ",url:" + url);
                    // Start time of the single-device OTA, reset to 0 on both success and failure.
                    MeshDataManager.startOTATimespan = System.currentTimeMillis();

                    String version = "";
                    // The version cached before the upgrade goes into the OTA report and the
                    // success log. It stays "" when nothing is cached.
                    DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac1);
                    if (deviceInfo != null) {
                        DeviceInfoFileCacheInstance.DeviceInfo.VersionInfo cacheVersion = deviceInfo.cacheVersion;
                        if (cacheVersion != null) {
                            version = cacheVersion.version;
                        }
                    }
                    OtaReporterTaskManager.getInstance().startTask(mac1, mac1, version, "", "url:" + url, MeshConstants.EVENT_OTA);
                    final String finalVersion = version;
                    SIGMesh.getInstance().OTAUpgrade(url, mac1, new MeshOTACallback() {
                        @Override
                        public void onProgress(int progress, String mac, int remainMiniutes) {
                            // The same OTAProgressBean instance is reused across runs, so every
                            // field the page reads is set on each event.
                            otaProgress.progress = progress;
                            otaProgress.desc = "";
                            otaProgress.mac = mac;
                            // Stage values used in this flow: 4 while progressing, 5 on success, 6
                            // on failure.
                            otaProgress.stage = 4;
                            otaProgress.countdown = remainMiniutes;
                            postJsCallH5ByNative("onOTAProgressChange", otaProgress.parseJsonStr());
                        }

                        @Override
                        public void onSuccess(String mac1) {
                            OtaReporterTaskManager.getInstance().finishTask(OtaTask.OtaResultCode.CODE_SUCCESS, "", mac1);
                            // Devices that upgraded successfully are added to the shared list kept
                            // on MeshDataManager.
                            MeshDataManager.otaSuccessList.add(mac1);
                            MeshLogNew.ota("native->web ota success mac:" + mac1);
                            MeshDataManager.startOTATimespan = 0L;
                            setKeepScreenOn(activity, false);
                            MeshLog.i("设备:" + mac1 + " ota成功，清除本地缓存的版本号,先前版本号:" + finalVersion);
                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac1);
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfoFileCacheInstance.DeviceInfo();
                            }
                            // After success the cached version is blanked so that the next read
                            // fetches the new one.
                            DeviceInfoFileCacheInstance.DeviceInfo.VersionInfo cacheVersion = deviceInfo.cacheVersion;
                            cacheVersion.version = "";
                            cacheVersion.desc = "ota升级成功,清除缓存版本号";
                            DeviceInfoFileCacheInstance.getInstance().put(mac1, deviceInfo);
                            otaProgress.progress = 100;
                            otaProgress.desc = "";
                            otaProgress.mac = mac1;
                            otaProgress.stage = 5;
                            postJsCallH5ByNative("onOTAProgressChange", otaProgress.parseJsonStr());
                            // The final result goes out with postJsCallH5ByNative, using the
                            // callback key as the event name, rather than through
                            // postJsBridgeCallback.
                            postJsCallH5ByNative(callbackKey, BaseResp.generatorSuccessResp().toString());
                            String funtionKey = ProcedureCollector.FUNC_Mesh_OTA;
                            ProcedureCollector.endCollectAndClear(funtionKey);
                            ProcedureCollector.addAndReportELK(otaProgress.parseJsonStr(), "mesh", Thread.currentThread().getId(), funtionKey);
                        }

                        @Override
                        public void onFail(int errorCode, String msg, String mac) {
                            // Error code mapping for the report: 418 means a disconnect, 423 a
                            // connect failure, and -1, 422 and every other code fall under
                            // download failure.
                            OtaTask.OtaResultCode otaResultCode = OtaTask.OtaResultCode.CODE_FAIL_DOWNLOAD;
                            if (errorCode == 418) {
                                otaResultCode = OtaTask.OtaResultCode.CODE_FAIL_DISCONNECT;
                            } else if (errorCode == -1 || errorCode == 422) {
                                otaResultCode = OtaTask.OtaResultCode.CODE_FAIL_DOWNLOAD;
                            } else if (errorCode == 423) {
                                otaResultCode = OtaTask.OtaResultCode.CODE_FAIL_CONNECT;
                            }
                            OtaReporterTaskManager.getInstance().finishTask(otaResultCode, msg, mac);
                            MeshDataManager.startOTATimespan = 0L;
                            MeshLogNew.otaWarn("native->web ota fail mac:" + mac + ",msg:" + msg + ",code:" + errorCode);
                            setKeepScreenOn(activity, false);
                            otaProgress.progress = -1;
                            otaProgress.desc = msg;
                            otaProgress.mac = mac;
                            otaProgress.stage = 6;
                            otaProgress.countdown = 0;
                            postJsCallH5ByNative("onOTAProgressChange", otaProgress.parseJsonStr());
                            postJsCallH5ByNative(callbackKey, BaseResp.generatorFailResp(errorCode, msg).toString());
                            ProcedureCollector.endCollectThenReport(ProcedureCollector.FUNC_Mesh_OTA);
                        }

                        @Override
                        public void onStage(int stage) {

                        }

                        @Override
                        public void onStop(String mac) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "removeDeviceFromGroups":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String mac = jsonData.getString("mac");
                    JSONArray groupIdJson = jsonData.getJSONArray("groupId");
                    reportElkLog(MeshConstants.TRACE_ID_GROUP, "removeDeviceFromGroups params:" + data, "info");
                    removeDeviceFromGroups(groupIdJson, mac, action, callbackKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "controlMultiPointDevice":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    JSONArray macs = jsonData.optJSONArray("macs");
                    int groupId = jsonData.optInt("groupId");
                    // getJSONArray throws when "controlList" is missing, and the catch answers -1.
                    JSONArray endpointJsonArray = jsonData.getJSONArray("controlList");
                    // When "macs" is given, each MAC gets its own command and its own answer on
                    // the same callback key. Otherwise a non-zero group id sends one group command
                    // with model id -1.
                    if (macs != null && endpointJsonArray != null) {
                        for (int i = 0; i < macs.length(); i++) {
                            String mac = macs.optString(i);
                            List<EndPointAttributeValue> list = new ArrayList<>();
                            for (int t = 0; t < endpointJsonArray.length(); t++) {
                                JSONObject jsonObject1 = endpointJsonArray.optJSONObject(t);
                                if (jsonObject1 != null) {
                                    EndPointAttributeValue endPointAttributeValue = new EndPointAttributeValue();
                                    // endpointSize defaults to 1. Other missing numeric fields
                                    // read as 0.
                                    endPointAttributeValue.endpointSize = jsonObject1.optInt("endpointSize", 1);
                                    endPointAttributeValue.endpoint = jsonObject1.optInt("endpoint");
                                    endPointAttributeValue.type = jsonObject1.optInt("type");
                                    // Each entry needs an "attributes" object. Without one the
                                    // whole request ends in the catch with code -1.
                                    JSONObject attribute = jsonObject1.optJSONObject("attributes");
                                    endPointAttributeValue.onOff = attribute.optInt("OnOff");
                                    endPointAttributeValue.dimming = attribute.optInt("Dimming");
                                    endPointAttributeValue.cct = attribute.optInt("CCT");
                                    endPointAttributeValue.hslHue = attribute.optInt("HSLHue");
                                    endPointAttributeValue.hslSaturation = attribute.optInt("HSLSaturation");
                                    endPointAttributeValue.hslLightnesss = attribute.optInt("HSLLightness");
                                    list.add(endPointAttributeValue);
                                }
                            }
                            int meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
                            JSONObject response = SIGMesh.getInstance().controlDevicePoint(false, meshAddr, list);
                            postJsBridgeCallback(callbackKey, response.toString(), action);
                        }
                    } else if (groupId != 0) {
                        if (endpointJsonArray != null) {
                            List<EndPointAttributeValue> list = new ArrayList<>();
                            for (int t = 0; t < endpointJsonArray.length(); t++) {
                                JSONObject jsonObject1 = endpointJsonArray.optJSONObject(t);
                                if (jsonObject1 != null) {
                                    EndPointAttributeValue endPointAttributeValue = new EndPointAttributeValue();
                                    endPointAttributeValue.endpointSize = jsonObject1.optInt("endpointSize", 1);
                                    endPointAttributeValue.endpoint = jsonObject1.optInt("endpoint");
                                    endPointAttributeValue.type = jsonObject1.optInt("type");
                                    JSONObject attribute = jsonObject1.optJSONObject("attributes");
                                    endPointAttributeValue.onOff = attribute.optInt("OnOff");
                                    endPointAttributeValue.dimming = attribute.optInt("Dimming");
                                    endPointAttributeValue.cct = attribute.optInt("CCT");
                                    endPointAttributeValue.hslHue = attribute.optInt("HSLHue");
                                    endPointAttributeValue.hslSaturation = attribute.optInt("HSLSaturation");
                                    endPointAttributeValue.hslLightnesss = attribute.optInt("HSLLightness");
                                    list.add(endPointAttributeValue);
                                }
                            }
                            JSONObject response = SIGMesh.getInstance().controlGroup(groupId, -1, list);
                            postJsBridgeCallback(callbackKey, response.toString(), action);
                        }
                    }
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                }
                break;
            case "setPowerSupplyMethod":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.getString("mac");
                    int power = jsonObject.getInt("method");
                    SIGMesh.getInstance().setPowerSupplyMethod(deviceMac, power, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "setSmartRule": {
                TimeRecorder.mark("jsbridgeSetSmart");
                RoutineRule routineRule = new Gson().fromJson(data, RoutineRule.class);
                reportElkLog(MeshConstants.TRACE_ID_SMART, "setSmartRule mac:" + routineRule.mac + ",smartId:" + routineRule.smartId + ",params:" + data, "info");
                SIGMesh.getInstance().setSmartRule(routineRule, new MeshCustomcmdCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // A stored smart rule changes the mesh config, so it is marked for upload
                        // before the page is answered.
                        reportMeshJsonReport("设置 mesh smart rule 成功，设置mesh needUpload为true");
                        meshDataManager.setNeedUpload(true);
                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        reportElkLog(MeshConstants.TRACE_ID_SMART, "setSmartRule success mac:" + routineRule.mac + ",smartId:" + routineRule.smartId, "success");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg, Object obj) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        reportElkLog(MeshConstants.TRACE_ID_SMART, "setSmartRule fail mac:" + routineRule.mac + ",smartId:" + routineRule.smartId, "failure");
                    }
                });
                break;
            }
            case "stopDIYRhythm":
                try {
                    // The in-rhythm flag and the list of failed devices are cleared before the
                    // data is parsed, so they are reset even when the JSON turns out to be bad.
                    DiyRhythmCacheInstance.getInstance().setInDiyRhythm(false);
                    DiyRhythmCacheInstance.getInstance().clearIndexSetFailDevices();
                    JSONObject jsonObject = new JSONObject(data);
                    final String groupId = jsonObject.optString("groupId");
                    MeshLog.logDiyLightShow("stop diy rhythm remove cache");
                    DiyLightShowWrapper.getInstance().stop(groupId);
                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                    DiyRhythmReporter.report(MeshConstants.EVENT_STOP_DIY_RHYTHM, groupId, jsonObject);
                } catch (Exception e) {
                    MeshLog.logDiyLightShow("diyrhythm stop error:" + e.getMessage());
                }
                break;
            case "performEffectLinkage":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String mac = jsonData.has("mac") ? jsonData.getString("mac") : "";
                    String groupId = jsonData.has("groupId") ? jsonData.getString("groupId") : "";
                    int act = jsonData.getInt("action");
                    SIGMesh.getInstance().performEffectLinkage(mac, act, groupId, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getAvailableEndpoint":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String macAddress1 = jsonData.getString("mac");
                    SIGMesh.getInstance().getAvailableEndpoint(macAddress1, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int[] data = (int[]) obj;
                            JSONObject o = new JSONObject();
                            try {
                                o.put("endpoint", data[0]);
                                if (data.length >= 2) {
                                    o.put("cycleDuration", data[1]);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(o).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setDeviceFocus":
                try {
                    String focusMac = new JSONObject(data).optString("mac", "");
                    MeshLog.i("web->setDeviceFocus 进入设备焦点:" + focusMac);
                    // The focus is stored first and the page is answered before any query. Only an
                    // offline focus node triggers a status query, and its callbacks only log.
                    MeshDataManager.setCurrentDeviceFocusMeshAddress(focusMac);
                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp("").toString(), action);
                    NodeInfo focusNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, focusMac);
                    if (focusNode != null && !focusNode.isOnline()) {
                        MeshLog.i("焦点设备:" + focusMac + "离线，发送查询状态指令");
                        SIGMesh.getInstance().getMultipleProperties(focusNode.meshAddress, new MeshCustomcmdCallback() {
                            @Override
                            public void onFail(int errorCode, String errorMsg, Object obj) {
                                MeshLog.i("焦点设备:" + focusMac + "查询状态指令失败:" + errorMsg);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                MeshLog.i("焦点设备:" + focusMac + "查询状态指令成功");
                            }
                        });
                    }
                } catch (Exception e) {
                }
                break;
            case "getDeviceGroups":
                try {
                    JSONObject object = new JSONObject(data);
                    String dstMac = object.optString("mac", "");
                    SIGMesh.getInstance().getDeviceGroups(dstMac, true, new GetDeviceGroupsCallback(this, dstMac, callbackKey, action));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "stopLuaEffect":
                try {
                    // Used only to check that the data parses. Malformed data is logged, the
                    // running effect is not stopped, and the page gets no answer.
                    new JSONObject(data);
                    LuaEffectHelper.getInstance().stop(false);
                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp("").toString(), action);
                } catch (Exception e) {
                    MeshLog.e("stopLuaEffec error:" + e.getMessage());
                }
                break;
            case "updateMeshData":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    jsonData.optString("dataVersion");
                    jsonData.optString("url");
                    final String houseId1 = jsonData.getString("houseId");
                    HashMap cause = new HashMap<>();
                    cause.put("cause", "ACTION_UPDATE_MESH_DATA_BY_MQTT");
                    cause.put("configData", jsonData);
                    MeshConfigLogger.logMeshConfig(cause);
                    reportMeshJsonReport("收到web 更新meshjson的通知");
                    // Auto-connect is requested only on the first successful update that happens
                    // while no connect has been started; the flag blocks any repeat.
                    if (meshDataManager.update(callbackKey, houseId1, false) && !autoConnectStarted) {
                        autoConnectStarted = true;
                        ConnectReporter.report("web->updateMeshData autoConnect request");
                        SIGMesh.getInstance().autoConnect();
                    }
                } catch (Exception e) {
                    // An exception is reported twice on the same key: once as a raw error string,
                    // once through EventBus as -1.
                    String error = "{\"err\":\"update mesh data exception:" + e.getMessage() + "\"}";
                    String jsonStr = "update mesh data exception:" + error;
                    postJsBridgeCallback(callbackKey, jsonStr, "updateMeshData");
                    EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, BaseResp.generatorFailResp(-1, "mesh config download url is null ").toString()));
                    e.printStackTrace();
                }
                break;
            case "setSmartRuleEnable":
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    String mac = jsonObj.getString("mac");
                    int smartId = jsonObj.getInt("smartId");
                    int enable = jsonObj.getInt("enable");
                    SIGMesh.getInstance().setSmartRuleEnable(smartId, mac, enable, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            reportMeshJsonReport("设置 mesh smart rule enable 成功，设置mesh needUpload为true");
                            meshDataManager.setNeedUpload(true);
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "controlDevice":
                try {
                    // If an earlier subscription stored under this callback key is still live, it
                    // is cancelled first, so only the newest control request for that key keeps
                    // running.
                    if (cache.get(callbackKey) != null && !((Disposable) cache.get(callbackKey)).isDisposed()) {
                        ((Disposable) cache.get(callbackKey)).dispose();
                    }
                    JSONObject jsonData = new JSONObject(data);
                    // Using a Set removes duplicate MACs. A single "mac" takes precedence, and
                    // "macs" is read only when "mac" is absent.
                    Set<String> macs = new HashSet<>();
                    if (jsonData.has("mac")) {
                        macs.add(jsonData.getString("mac"));
                    } else if (jsonData.has("macs")) {
                        JSONArray array = jsonData.getJSONArray("macs");
                        for (int i = 0; i < array.length(); i++) {
                            String str1 = array.getString(i);
                            macs.add(str1);
                        }
                    }
                    // Unknown and offline nodes are dropped before sending. The set may end up
                    // empty, and the request is still built, carrying the isAllControl and
                    // isBroadcastControl flags.
                    Iterator<String> iterator = macs.iterator();
                    while (iterator.hasNext()) {
                        String dstMac = iterator.next();
                        NodeInfo dstNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMac);
                        if (dstNode == null || !dstNode.isOnline()) {
                            MeshLog.i("control 设备:" + dstMac + ",不在线，从控制列表中移除");
                            iterator.remove();
                        }
                    }
                    int modelId = jsonData.getInt("modelId");
                    final Object value = jsonData.opt("value");
                    MeshLog.i("controlDevice1 value=" + value + ",instance of string:" + (value instanceof String) + ",instance of object:" + (value instanceof Object));
                    // opt returns null for a missing key, and JSONObject.NULL prints as "null".
                    // Both cases are refused with -1, and the method returns without building a
                    // request.
                    if (value == null || "null".equals(value.toString())) {
                        MeshLog.i("出错拉，controlDevice value给null...");
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "出错拉,value给null...").toString(), action);
                        return;
                    }
                    // Both flags default to false when the page leaves them out.
                    boolean isAllControl = jsonData.optBoolean("isAllControl", false);
                    boolean isBroadcastControl = jsonData.optBoolean("isBroadcastControl", false);
                    MeshLog.i("web->controlDevice macs:" + macs + ",modelId:" + LDSModel.LdsModelName.modelName(modelId) + ",value:" + value + ",thread:" + Thread.currentThread().getName());
                    // controlDevices takes a list, so the single request is wrapped in a list of
                    // one.
                    final ControlDeviceRequest request = new ControlDeviceRequest(callbackKey, macs, modelId, value, isAllControl, isBroadcastControl);
                    List<ControlDeviceRequest> controlDeviceRequestList = new ArrayList<>();
                    controlDeviceRequestList.add(request);
                    controlDevices(controlDeviceRequestList);
                } catch (Exception e) {
                    MeshLog.e("ACTION_CONTROL_DEVICE process exception:" + e.getMessage());
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                }
                break;
            case "removeDeviceFocus":
            // The action name with a trailing space is accepted too.
            case "removeDeviceFocus ":
                MeshLog.i("web->removeDeviceFocus 取消设备焦点");
                MeshDataManager.setCurrentDeviceFocusMeshAddress("");
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp("").toString(), action);
                break;
            case "getGroups":
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(SIGMesh.getInstance().groups()).toString(), action);
                break;
            case "connectMeshNetwork":
                // Records whether a needed permission has been permanently denied before the rest
                // of the connect request is handled.
                isReconnecting = BleCompat.neededPermissionPermanentlyDenied(activity);
                String str = "收到js->invoke connectMeshNetwork，连接至mesh网络请求调用";
                ElkStrayReporter.report(str);
                // Without permission the call answers 401 and returns before autoConnectStarted is
                // set.
                if (!SIGMesh.getInstance().checkPermission("bleMeshConnect")) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(401, BaseResp.DESC_NO_PERMISSION).toString(), action);
                    return;
                }
                autoConnectStarted = true;
                // When already connected, the network status is reported again as 1 instead of
                // reconnecting.
                if (SIGMesh.getInstance().hasConnected()) {
                    onNetworkStatusChange(1);
                } else {
                    // If auto-connect is already running, a success answer is posted and the
                    // method returns, so a second auto-connect is never started.
                    if (MeshService.l().g() == MeshController.Mode.MODE_AUTO_CONNECT) {
                        ElkStrayReporter.report("当前已经在auto连接组网中....");
                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        return;
                    }
                    SIGMesh.getInstance().autoConnect();
                }
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                break;
            case "removeSmartRule":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.getString("mac");
                    int smartId = jsonObject.getInt("smartId");
                    reportElkLog(MeshConstants.TRACE_ID_SMART, "removeSmartRule mac:" + mac + ",smartId:" + smartId + ",params:" + data, "info");
                    SIGMesh.getInstance().removeSmartRule(smartId, mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            reportMeshJsonReport("删除 mesh smart rule 成功，设置mesh needUpload为true");
                            meshDataManager.setNeedUpload(true);
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                            reportElkLog(MeshConstants.TRACE_ID_SMART, "removeSmartRule success mac:" + mac + ",smartId:" + smartId, "success");
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                            reportElkLog(MeshConstants.TRACE_ID_SMART, "removeSmartRule success mac:" + mac + ",smartId:" + smartId, "failure");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getDeviceStatus":
                try {
                    MeshLog.i("web->getDeviceStatus");
                    JSONObject jsonData = new JSONObject(data);
                    // The status query runs only after readRssi delivers its value, which is
                    // passed on to executeGetDeviceStatus.
                    readRssi(new DeviceStatusCallback() {
                        @Override
                        public void onResult(int value) {
                            executeGetDeviceStatus(jsonData, callbackKey, action, value);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getPowerSupplyMethod":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.getString("mac");
                    SIGMesh.getInstance().getPowerSupplyMethod(deviceMac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                int method = (Integer) obj;
                                JSONObject json = new JSONObject();
                                json.put("method", method);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (Exception e) {
                                postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getBattery":
                try {
                    String batteryMac = new JSONObject(data).optString("mac", "");
                    MeshLog.i("web->getBattery mac:" + batteryMac);
                    SIGMesh.getInstance().getBattery(batteryMac, new MeshSimpleCmdCallback(batteryMac) {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only a BatteryBean payload is answered. The response is marked as
                            // read from the cache and carries the time it was stored.
                            if (obj instanceof DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean) {
                                DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean batteryBean = (DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean) obj;
                                int battery = batteryBean.battery;
                                int chargeState = batteryBean.chargeState;
                                int acState = batteryBean.acState;
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("battery", battery);
                                    // A charge state of -1 is left out, so the page sees the key
                                    // only when the device reported one.
                                    if (chargeState != -1) {
                                        json.put("chargeState", chargeState);
                                    }
                                    json.put("acState", acState);
                                    json.put("mac", batteryMac);
                                    json.put("desc", "从缓存中读取");
                                    json.put("time", batteryBean.time);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                                MeshLog.i("getBattery onSuccess mac" + batteryMac + ",battery:" + battery + ",chargeState:" + chargeState + ",acState:" + acState);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getCloudDevices": {
                String houseId = SharedPreferenceHelper.getHouseId(context.getApplicationContext());
                new LDSDeviceApi().getCloudDevices(houseId, new OnHttpCallback() {
                    @Override
                    public void onResult(Object result) {
                    }
                });
                break;
            }
            case "getScenes":
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(SIGMesh.getInstance().scenes()).toString(), action);
                break;
            case "performDIYRhythmAutoPlay":
                try {
                    long start = System.currentTimeMillis();
                    DiyLightShowWrapper.getInstance().performLightShowComb(data, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            DiyLightShowReporter.report(0, System.currentTimeMillis() - start, data, false, errorMsg);
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(400, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    MeshLog.logDiyLightShow("performDIYRhythm error:" + e.getMessage());
                }
                break;
            case "getDIYRhythmStatus":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String macs = jsonObject.optString("mac");
                    SIGMesh.getInstance().getDiyRhythmStatus(macs, new MeshCustomcmdCallback() {
                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("status", 0);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(obj).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    MeshLog.e("getDiyRhythmSupport error:" + e.getMessage());
                }
                break;
            case "getTemporaryControlDuration":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.has("mac") ? jsonObject.getString("mac") : "";
                    SIGMesh.getInstance().getTemporaryControlDuration(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int duration = (Integer) obj;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("duration", duration);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setDetectionMode":
                try {
                    DetectMode detectMode = new Gson().fromJson(data, new TypeToken<DetectMode>() {
                    }.getType());
                    // Both time spans are converted before the mode is sent to the device.
                    detectMode.convertTimespan();
                    detectMode.convertEcoTimeSpan();
                    SIGMesh.getInstance().setDetectionMode(detectMode, new MeshSimpleCmdSetCallback(callbackKey) {
                        @Override
                        public void onSuccess(Object value) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    MeshLog.e("setDetectionMode exception:" + e.getMessage());
                }
                break;
            case "setCurrentDetectionMode":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dstMac = jsonObject.has("mac") ? jsonObject.getString("mac") : "";
                    final int mode = jsonObject.optInt("mode");
                    SIGMesh.getInstance().setCurrentDetectionMode(dstMac, mode, new MeshSimpleCmdSetCallback(callbackKey) {
                        @Override
                        public void onSuccess(Object value) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setPIRConfig":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.optString("mac", "");
                    int level = jsonObject.optInt("level", 0);
                    SIGMesh.getInstance().setPIRConfig(deviceMac, level, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                            } catch (Exception e) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    MeshLog.e("setPIRConfig error:" + e.getMessage());
                }
                break;
            case "addGroupMember":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int groupId = jsonData.getInt("groupId");
                    boolean onlyCloudOnline = jsonData.optBoolean("onlyCloudOnline", false);
                    JSONArray macs = new JSONArray();
                    // A single "mac" takes precedence over "macs". When neither is given, an empty
                    // array is passed on.
                    if (jsonData.has("mac")) {
                        macs.put(jsonData.get("mac"));
                    } else if (jsonData.has("macs")) {
                        macs = jsonData.getJSONArray("macs");
                    }
                    reportElkLog(MeshConstants.TRACE_ID_GROUP, "addGroupMember params:" + data, "info");
                    // Same cache rule as removeGroupMember: adding members drops the group's
                    // cached DIY rhythm parameter, here for the key group id plus
                    // "performDIYRhythm".
                    String key = groupId + "performDIYRhythm";
                    DiyRhythmParam cache = DiyRhythmCacheInstance.getInstance().get(key);
                    if (cache != null) {
                        DiyRhythmCacheInstance.getInstance().remove(key);
                    }
                    GroupMemberCompat groupMemberCompat = new GroupMemberCompat(meshDataManager);
                    groupMemberCompat.addGroupMembers(callbackKey, groupId, macs, onlyCloudOnline);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "performScene":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int sceneId = jsonData.getInt("sceneId");
                    int targetTimestamp = 0;
                    // "fading" is optional and defaults to 0.
                    if (jsonData.has("fading")) {
                        targetTimestamp = jsonData.getInt("fading");
                    }
                    // runScene returns its response synchronously, and it is forwarded as it is.
                    JSONObject response = SIGMesh.getInstance().runScene(sceneId, targetTimestamp);
                    postJsBridgeCallback(callbackKey, response.toString(), action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getCountdown":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac = jsonObject.optString("mac");
                    SIGMesh.getInstance().getCountDown(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                int[] arr = (int[]) obj;
                                JSONObject json = new JSONObject();
                                json.put("CountDownEnable", arr[0]);
                                json.put("CountDownType", arr[1]);
                                json.put("CountDown", arr[2]);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (Exception e) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "response exception:" + e.getMessage()).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                }
                break;
            case "getVersion":
                try {
                    String versionMac = new JSONObject(data).getString("mac");
                    MeshLogNew.v("web->getVersion协议版本 mac:" + versionMac);
                    SIGMesh.getInstance().getDevVersion(versionMac, new MeshSimpleCmdCallback(versionMac) {
                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json;
                            // A JSONObject payload is forwarded as it is. A MultiPropertyData
                            // payload is rebuilt with the cached protocol version. Any other
                            // payload type gets no answer.
                            if (obj instanceof JSONObject) {
                                json = (JSONObject) obj;
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } else if (obj instanceof MultiPropertyData) {
                                MultiPropertyData propertyData = (MultiPropertyData) obj;
                                json = new JSONObject();
                                try {
                                    json.put("mac", versionMac);
                                    json.put("version", propertyData.version);
                                    DeviceInfoFileCacheInstance.DeviceInfo cachedInfo = DeviceInfoFileCacheInstance.getInstance().get(versionMac);
                                    if (cachedInfo != null) {
                                        DeviceInfoFileCacheInstance.DeviceInfo.VersionInfo cacheVersion = cachedInfo.cacheVersion;
                                        if (cacheVersion != null) {
                                            int protocolVersion = cacheVersion.protocolVersion;
                                            // A protocol version of 0 is left out of the response.
                                            if (protocolVersion != 0) {
                                                json.put("protocolVersion", protocolVersion);
                                            }
                                        }
                                    }
                                    json.put("desc", "0301响应数据");
                                } catch (Exception e) {
                                    MeshLogNew.i("getVersion exception:" + e.getMessage() + ",mac:" + versionMac);
                                }
                            } else {
                                json = null;
                            }
                            MeshLogNew.i("getVersion onSuccess mac:" + versionMac + ",response:" + json);
                            if (json != null) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setTimer":
                try {
                    TimerBean timerBean = new TimerBean();
                    timerBean.parse(data);
                    SIGMesh.getInstance().setTimer(timerBean, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                boolean allSuccess = (Boolean) obj;
                                JSONObject json = new JSONObject();
                                json.put("allSuccess", allSuccess);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (Exception e) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "exception:" + e.getMessage()).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            // The device's error code is not passed on; every failure is reported
                            // as -1.
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "exception:" + e.getMessage()).toString(), action);
                }
                break;
            case "getEffectMode":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String mac = jsonData.getString("mac");
                    int effectId = jsonData.getInt("effectId");
                    SIGMesh.getInstance().getEffectMode(mac, effectId, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            MeshLogNew.e("getEffectMode onsuccess,data:" + obj);
                            EffectModeConfig config = (EffectModeConfig) obj;
                            String jsonStr = new Gson().toJson(config);
                            try {
                                JSONObject json = new JSONObject(jsonStr);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MeshLogNew.e("getEffectMode exception:" + e.getMessage() + ",data:" + obj);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "performDIYRhythm":
                try {
                    long start = System.currentTimeMillis();
                    DiyLightShowWrapper.getInstance().performLightShow(data, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            DiyLightShowReporter.report(0, System.currentTimeMillis() - start, data, false, errorMsg);
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(400, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    MeshLog.logDiyLightShow("performDIYRhythm error:" + e.getMessage());
                }
                break;
            case "addSceneRule":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int sceneId = jsonObject.getInt("sceneId");
                    String mac = jsonObject.getString("mac");
                    List<CustomScene.SceneRule> ruleAction = null;
                    // Without "action", a null rule list is passed on. "CCT" takes precedence, and
                    // HSL is read only when "CCT" is absent; it needs all three HSL keys or the
                    // call throws into the catch.
                    if (jsonObject.has("action")) {
                        ruleAction = new ArrayList<>();
                        JSONObject actionJson = jsonObject.getJSONObject("action");
                        if (actionJson.has("OnOff")) {
                            ruleAction.add(new CustomScene.SceneRule(0x1000, actionJson.getInt("OnOff"), 0));
                        }
                        if (actionJson.has("Dimming")) {
                            ruleAction.add(new CustomScene.SceneRule(0x1300, actionJson.getInt("Dimming"), 0));
                        }
                        if (actionJson.has("CCT")) {
                            ruleAction.add(new CustomScene.SceneRule(0x1303, actionJson.getInt("CCT"), 0));
                        } else if (actionJson.has("HSLHue")) {
                            HSL hsl = new HSL(actionJson.getInt("HSLHue"), actionJson.getInt("HSLSaturation"), actionJson.getInt("HSLLightness"));
                            ruleAction.add(new CustomScene.SceneRule(0x1307, hsl, 1));
                        }
                    }
                    NodeInfo curNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, mac);
                    // An unknown MAC answers 418 and returns before any command is sent.
                    if (curNode == null) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(418, "node not exist").toString(), action);
                        reportElkLog(MeshConstants.TRACE_ID_SCENE, "addSceneAction fail mac:" + mac + ",sceneId:" + sceneId + "node not exist", "failure");
                        return;
                    }
                    int version = curNode.protocolVersion;
                    reportElkLog(MeshConstants.TRACE_ID_SCENE, "addSceneAction mac:" + mac + ",sceneId:" + sceneId + ",协议版本:" + version + ",params:" + data, "info");
                    SIGMesh.getInstance().addSceneAction(sceneId, mac, ruleAction, new MeshSceneCallback(SIGMesh.getInstance(), callbackKey) {
                        @Override
                        public void onSuccess(int successAddAction, Scene sceneFellow, int stopAddCmd) {
                            // Adding a scene rule changes the mesh config, so it is marked for
                            // upload.
                            reportMeshJsonReport("添加mesh scene rule 成功，设置mesh needUpload为true");
                            meshDataManager.setNeedUpload(true);
                            postJsBridgeCallback(getCallbackkey(), BaseResp.generatorSuccessResp().toString(), action);
                            reportElkLog(MeshConstants.TRACE_ID_SCENE, "addSceneAction success mac:" + mac + ",sceneId:" + successAddAction, "success");
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Scene sceneFellow, int cmdFailId) {
                            postJsBridgeCallback(getCallbackkey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                            reportElkLog(MeshConstants.TRACE_ID_SCENE, "addSceneAction fail mac:" + mac + ",sceneId:" + sceneId + data, "failure");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getMeshData": {
                // ignore requests repeated within 3 seconds
                if (System.currentTimeMillis() - lastActionTime < 3000L) {
                    // Returning here posts nothing back to the page.
                    return;
                }
                lastActionTime = System.currentTimeMillis();
                String newHouse = SharedPreferenceHelper.getHouseId(context.getApplicationContext());
                String oldHouse = SharedPreferenceHelper.getLastHouseId(context);
                MeshLog.d("getMeshData,houseId:" + newHouse + ",lastHouseId:" + oldHouse);
                // The old house's config is uploaded only when all three hold: an upload is
                // pending, the previous house id is known, and it differs from the current one. In
                // that case the mesh version is posted from onComplete instead of right away.
                if (SharedPreferenceHelper.isNeedUpload(context) && !TextUtils.isEmpty(oldHouse) && !newHouse.equals(oldHouse)) {
                    MeshLog.d("切换家前上传最后的mesh配置:target houseId:" + oldHouse);
                    meshDataManager.upload(oldHouse, new MeshDataManager.OnUploadCallback() {
                        @Override
                        public void onSuccess(String houseId) {

                        }

                        @Override
                        public void onFail(String error) {

                        }

                        @Override
                        public void onComplete() {
                            // onComplete runs after both success and failure. The last house id is
                            // cleared on either outcome, so the same house is not uploaded again
                            // on the next switch.
                            SharedPreferenceHelper.setLastHouseId(context, "");
                            postMeshVersion(callbackKey, action);
                            // A permit is released only when a thread is already queued on the
                            // semaphore. This means no spare permit is left behind that would let
                            // a later clearMeshData skip its wait.
                            if (commandSemaphore != null && commandSemaphore.hasQueuedThreads()) {
                                MeshLog.e("semaphore.release");
                                commandSemaphore.release();
                            }
                        }
                    });
                    // Leaves the switch without posting the version now; the upload callback above
                    // posts it instead.
                    break;
                }
                postMeshVersion(callbackKey, action);
                return;
            }
            case "stopScan": {
                // Scanning cannot be stopped while the controller is binding or provisioning. The
                // page gets code -1 and scanning continues.
                if (MeshService.l().g() == MeshController.Mode.MODE_BIND ||
                        MeshService.l().g() == MeshController.Mode.MODE_PROVISION) {
                    MeshScanLog.d("web->blemesh stopscan 当前主controll正在bind 或者 provision,不能stopScan");
                    JSONObject response = new JSONObject();
                    try {
                        response.put("code", -1);
                        response.put("data", "current mode is binding or provisioning");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postJsBridgeCallback(callbackKey, response.toString(), action);
                    break;
                }
                MeshScanLog.d("web->blemesh stopscan");
                JSONObject response = SIGMesh.getInstance().stopScan("web->blemesh stopscan", false);
                ConnectReporter.report("web->blemesh stopScan autoConnect request");
                // After the scan stops, a device connection is requested, so the mesh link is
                // picked up again.
                deviceConnect();
                postJsBridgeCallback(callbackKey, response.toString(), action);
                break;
            }
            case "performLuaEffect":
                try {
                    // Lua effects need the directly connected node to support extended broadcast.
                    // Otherwise the page gets code 500 and nothing else happens.
                    if (!LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(500, "直连设备不支持扩展广播，无法指令lua灯效").toString(), action);
                        return;
                    }
                    long start = System.currentTimeMillis();
                    LuaEffectHelper instance = LuaEffectHelper.getInstance();
                    JSONObject jsonObject = new JSONObject(data);
                    LuaEffectService luaEffectService = ARouter.getInstance().navigation(LuaEffectService.class);
                    Timber.tag(logTag).i("luaEffectService Arouter:" + luaEffectService);
                    // When ARouter cannot supply the service, the compat factory is tried and the
                    // lookup failure is reported to ELK. Only if both lookups fail does the page
                    // get "no lua module".
                    if (luaEffectService == null) {
                        reportELK("lua module 集成失败", "LuaEffectServiceCreate");
                        luaEffectService = LuaEffectServiceCreateCompat.getLuaEffectService();
                    }
                    if (luaEffectService != null) {
                        JSONObject luaParam = luaEffectService.convertParamToLuaEngineParam(jsonObject);
                        // A null result from the converter means the page parameters could not be
                        // mapped, and the call fails with -1 without stopping any running effect.
                        if (luaParam != null) {
                            LuaEffectParamWrapper wrapper = new LuaEffectParamWrapper(luaParam);
                            wrapper.parseOtherParam(jsonObject);
                            // The running effect is stopped before the new session starts. The 500
                            // ms sleep blocks the calling thread, giving the stop time to take
                            // effect before start is called.
                            instance.stop(true);
                            Thread.sleep(500L);
                            int sessionId = instance.start(start, wrapper, data);
                            // The new session id goes back to the page, so later calls can refer
                            // to this run.
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(new JSONObject().put("sessionId", sessionId)).toString(), action);
                            break;
                        }
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "parse lua param fail").toString(), action);
                        break;
                    }
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "no lua module").toString(), action);
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "exception:" + e.getMessage()).toString(), action);
                }
                break;
            case "getIlluminationState":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.optString("mac", "");
                    SIGMesh.getInstance().getIlluminationState(deviceMac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("state", obj);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "getEffectLinkage":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String mac = jsonData.has("mac") ? jsonData.getString("mac") : "";
                    SIGMesh.getInstance().getEffectLinkage(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Success is posted only for an int array: element 0 is the action and
                            // element 1 the group address.
                            if (obj instanceof int[]) {
                                int[] data = (int[]) obj;
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("action", data[0]);
                                    o.put("groupAddr", data[1]);
                                    GroupInfo groupInfo = LDSMeshUtil.findGroupByAddress(SIGMesh.getInstance().getMeshInfo().groups, data[1]);
                                    // The group id is "" when no known group has that address.
                                    o.put("groupId", groupInfo == null ? "" : String.valueOf(groupInfo.groupId));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(o).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setAlarmStatus":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String deviceMac = jsonObject.optString("mac", "");
                    int status = jsonObject.optInt("status", 0);
                    SIGMesh.getInstance().setAlarmStatus(deviceMac, status, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getColorMode":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String mac1 = jsonObject.getString("mac");
                    SIGMesh.getInstance().getColorMode(mac1, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int mode = (Integer) obj;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("colorMode", mode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "disconnectMeshNetwork":
                // Stops the upload timer before disconnecting, so no upload starts while the link
                // is going idle.
                meshDataManager.stopUpTimer();
                SIGMesh.getInstance().disconnectAndIdle("disconnectMeshNetwork");
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                break;
            case "setSingleCappedAlarm":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dstMac = jsonObject.optString("mac", "");
                    int onOff = jsonObject.optInt("onOff", 0);
                    SIGMesh.getInstance().setSingleCappedAlarm(dstMac, onOff, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp().toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "setFilamentLampMode":
                try {
                    JSONObject object = new JSONObject(data);
                    String dst = object.optString("mac");
                    String groupId = object.optString("groupId");
                    int mode = object.optInt("mode");
                    SIGMesh.getInstance().setFilamentLampMode(dst, groupId, mode, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Success is posted only for an Integer payload, which is passed back
                            // to the page.
                            if (obj instanceof Integer) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp((Integer) obj).toString(), action);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String message, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, message).toString(), action);
                        }
                    });
                } catch (Exception e) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "exception:" + e.getMessage()).toString(), action);
                }
                break;
            default:
                break;
        }
    }
}
