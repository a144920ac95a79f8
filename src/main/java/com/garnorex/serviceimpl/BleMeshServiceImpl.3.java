package com.garnorex.serviceimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.combeans.MqttMessageConfigBean;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTaskManager;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTask;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTaskManager;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.LDSBaseMqttService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.ctrl.ControlDevIntercepter;
import fendevex.ctrl.EndPointAttributeValue;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.GroupInfo;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;
import fendevex.util.MeshConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {

    private final String logTag = BleMeshService.class.getName();

    private Set addCommands = new HashSet();

    private Set pendingMacs = new HashSet();

    /**
     * Maps a callbackKey to the Disposable of its pending wait, whether that is the connect poll
     * or the JSON-update wait.
     */
    private HashMap cache = new HashMap();

    private HashMap dataMap = new HashMap();

    private List dataList = new ArrayList();

    private BluetoothChangeReceiver bluetoothReceiver;

    private ScreenWakeManager appScreenManager;

    private LDSGroupApi groupApi;

    private Activity activity;
    private LightsRhythmService lightsRhythmService;
    public Context context;

    JSONObject cachedJson = null;

    private long lastTime = 0L;

    /**
     * Starts with zero permits, so an acquire blocks until some release happens first.
     */
    private Semaphore commandSemaphore = new Semaphore(0);

    Disposable autoConnectDisposable = null;

    private MeshDataManager meshDataManager;
    private Handler handler;
    private LoggerService loggerService;

    /**
     * The returned Disposable lets the caller cancel runnable before it runs. The delay is in
     * milliseconds.
     */
    private Disposable runEvent(long delay, final Runnable runnable) {
        return Observable.just(1).l(delay, TimeUnit.MILLISECONDS).c0(RequestScheduler.SCHEDULER)
                .subscribe(integer -> runnable.run());
    }

    /**
     * multipointDevices takes precedence over devices. With neither key present, the reply covers
     * every device.
     */
    private void executeGetDeviceStatus(final JSONObject json, final String callbackKey, final String action,
            final int rssi) {
        try {
            List<String> macs = new ArrayList<>();
            if (json.has("multipointDevices")) {
                JSONArray array2 = json.getJSONArray("multipointDevices");
                for (int i = 0; i < array2.length(); i++) {
                    final String mac = array2.getString(i);
                    // Each mac gets its own getDevicePoint call, so callbackKey receives one reply
                    // per entry of multipointDevices.
                    SIGMesh.getInstance().getDevicePoint(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            JSONArray deviceArray = new JSONArray();
                            // A result that is not a List still produces a success reply with an
                            // empty array.
                            if (o instanceof List) {
                                List<EndPointAttributeValue> points = (List<EndPointAttributeValue>) o;
                                for (int j = 0; j < points.size(); j++) {
                                    EndPointAttributeValue point = points.get(j);
                                    JSONObject jobject = point.toJsonObject();
                                    try {
                                        jobject.put("mac", mac);
                                        jobject.put("online", 1);
                                        jobject.put("rssi", rssi);
                                        deviceArray.put(jobject);
                                    } catch (Exception e) {
                                    }
                                }

                            }
                            postJsBridgeCallback(callbackKey,
                                    BaseResp.generatorSuccessResp(deviceArray).toString(), action);

                        }

                        @Override
                        public void onFail(int code, String msg, Object data) {
                            String newMsg = "devicePoint(0x80)" + msg;
                            postJsBridgeCallback(callbackKey,
                                    BaseResp.generatorFailResp(code, newMsg).toString(), action);

                        }
                    });
                }
            } else {
                if (json.has("devices")) {
                    JSONArray array = json.optJSONArray("devices");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String mac = (String) array.get(i);
                            macs.add(mac);
                        }
                    }
                    JSONObject dataSuccessObject = SIGMesh.getInstance().getDeviceStatus(macs, rssi);
                    try {
                        dataSuccessObject.put("rssi", rssi);
                    } catch (Exception e) {
                        MeshLog.i("executeGetDeviceStatus add rssi to resp exception: " + e.getMessage());
                    }
                    postJsBridgeCallback(callbackKey, dataSuccessObject.toString(), action);

                } else {
                    // 如果不传入Mac,默认获取所有的设备status
                    MeshLog.i("getDevices..默认获取所有的devices");
                    JSONObject deviceStatus = SIGMesh.getInstance().getDeviceStatus(new ArrayList<String>(), rssi);
                    try {
                        deviceStatus.put("rssi", rssi);
                    } catch (Exception e) {
                        MeshLog.i("executeGetDeviceStatus add rssi to resp exception: " + e.getMessage());
                    }
                    postJsBridgeCallback(callbackKey, deviceStatus.toString(), action);

                }
                // The reply has already been posted, so it carries the values held before these
                // queries. A zero hue or saturation triggers an HSL query, and a zero temperature
                // triggers a CTL query. Only macs listed under devices are queried; the
                // all-devices branch leaves macs empty.
                for (int i = 0; i < macs.size(); i++) {
                    NodeInfo meshNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, macs.get(i));
                    if (meshNode != null) {
                        if (meshNode.hue == 0 || meshNode.sat == 0) {
                            MeshLog.i("getDevicestatus to queryHsl");
                            SIGMesh.getInstance().queryHsl(meshNode);
                        }
                        if (meshNode.temp == 0) {
                            MeshLog.i("getDevicestatus to queryCtl");
                            SIGMesh.getInstance().queryCtl(meshNode);
                        }

                    }

                }
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
    }

    /**
     * 推送meshota信息
     */
    private void postMeshOtaInfo(String mac, String per, int meshOTAProgress, int directRssi) {
        JSONObject object = new JSONObject();
        try {
            // True only when mac is the device the phone is currently connected to.
            object.put("isDirectConnect", mac.equals(LDSMeshUtil.getCurConnectedDeviceMac()));
            object.put("version", DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac).cacheVersion.version);
            object.put("meshOTASupport",
                    DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac).supportMeshOTA);
            object.put("meshOTAProgress", meshOTAProgress);
            object.put("meshOTAUpgrading",
                    DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac).meshOTAUpgrading);
            object.put("directMac", LDSMeshUtil.getCurConnectedDeviceMac());
            object.put("directRssi", directRssi);
            object.put("mac", mac);
            object.put("event", "onMeshOTAInfoChange");
        } catch (Exception e) {
            e.printStackTrace();
        }

        postJsCallH5ByNative("onEventMessage", object.toString());
    }

    private void postMeshVersion(String callbackKey, String action) {
        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(meshDataManager.getVersion()).toString(),
                action);

    }


    /**
     * Defers an action until the mesh connects and returns true when the caller must not run it
     * now. Returns false when the mesh is connected or the action is not listed, and the caller
     * then handles it directly. A repeat call with a callbackKey that is already polling returns
     * true without starting a second poll.
     */
    private boolean runWhenMeshConnected(Activity activity1, String callbackKey, String action, String data) {
        // Once the mesh is up, a poll still registered under this callbackKey is disposed so its
        // ticks stop re-invoking handleData.
        if (SIGMesh.getInstance().hasConnected() && cache.containsKey(callbackKey)) {
            //网络连接上了，停止之前的连接轮询
            if (!((Disposable) cache.get(callbackKey)).isDisposed()) {
                MeshLogNew.e("waitingConnectedAction mesh网络连上了,接口:" + action + ",callbackKey:" + callbackKey + "data:" + data + ",轮询取消");
                ((Disposable) cache.get(callbackKey)).dispose();
            }
        }
        //定义在这里的接口需要等待mesh连接
        if (!SIGMesh.getInstance().hasConnected() && pendingMacs.contains(action)) {
            if (!cache.containsKey(callbackKey)) {
                reportElkLog("", "action:" + action + "接口调用,mesh还未连接，等待5s轮询,params:" + data, "info");
                //还没连接mesh,每500ms轮询，最多轮询10次，共5s
                Observable.intervalRange(0L, 10L, 0L, 500L, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                    private boolean isAllControl;
                    private NodeInfo nodeInfo;
                    private int modelId;
                    private int groupId;
                    private int address;
                    private Object value;
                    private long taskId;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The control task is started once per poll, not per tick, so exactly one
                        // taskId is finished if the wait fails.
                        if ("controlDevice".equals(action)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String mac = jsonObject.has("mac") ? jsonObject.getString("mac") : "";
                                modelId = jsonObject.getInt("modelId");
                                value = jsonObject.get("value");
                                isAllControl = jsonObject.optBoolean("isAllControl");
                                nodeInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, mac);
                                ControlDevIntercepter.CtrlDevWrap ctrlDevWrap =
                                        new ControlDevIntercepter.CtrlDevWrap(nodeInfo, modelId, value, true, 0,
                                                isAllControl);
                                taskId = DeviceControlTaskManager.getInstance().startTask(ctrlDevWrap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("controlGroup".equals(action)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                groupId = jsonObject.getInt("groupId");
                                modelId = jsonObject.getInt("modelId");
                                value = jsonObject.get("value");
                                GroupInfo group =
                                        LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, groupId);
                                // With an unknown groupId no task is started and taskId stays 0,
                                // which is what onComplete later passes to finishTask.
                                if (group != null) {
                                    address = group.address;
                                    taskId =
                                            GroupControlTaskManager.getInstance().startTask(groupId, address, modelId, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        MeshLogNew.e("waitingConnectedAction 还没连接上mesh，调用接口:" + action + ",callkey:" + callbackKey + "等待重试");
                        // Stored after the task starts so that a connected retry can find and
                        // dispose this poll by callbackKey.
                        cache.put(callbackKey, disposable);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        MeshLogNew.e("waitingConnectedAction onError:" + callbackKey);
                    }

                    @Override
                    public void onComplete() {
                        MeshLogNew.e("waitingConnectedAction onComplete:" + callbackKey);
                        ((Disposable) cache.get(callbackKey)).dispose();
                        cache.remove(callbackKey);
                        // The failure reply is sent only if the mesh is still down after the last
                        // tick; otherwise this method posts nothing.
                        if (!SIGMesh.getInstance().hasConnected()) {
                            if ("controlDevice".equals(action)) {
                                DeviceControlTaskManager.getInstance().finishTask(DeviceControlTask.ResultCode.CODE_SEND_FAIL_NOT_CONNECTED, taskId);
                            } else if ("controlGroup".equals(action)) {
                                GroupControlTaskManager.getInstance().finishTask(GroupControlTask.ResultCode.CODE_SEND_FAIL_NOT_CONNECTED, taskId);
                            }
                            MeshLogNew.e("waitingConnectedAction onComplete action:" + action + "接口等待5s，还未连接到mesh，调用失败");
                            reportElkLog("", "action:" + action + "接口调用,等待5smesh还未上线，调用失败,params:" + data, "info");
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1,
                                    "mesh网络还未上线").toString(), action);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onTick((Long) o);
                    }

                    public void onTick(Long tick) {
                        MeshLogNew.i("waitingConnectedAction 接口:" + action + ",callkey:" + callbackKey + " 收到轮询消息");
                        handleData(activity1, callbackKey, action, data);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the action only after meshDataManager stops updating, replacing any earlier
     * subscription held under the same callbackKey.
     */
    private void runAfterJsonUpdate(final Activity activity1, final String callbackKey, final String action,
            final String data) {
        MeshLogNew.e("meshjson正在更新，action:" + action + "等待更新完毕在执行");
        if (cache.containsKey(callbackKey) && !((Disposable) cache.get(callbackKey)).isDisposed()) {
            ((Disposable) cache.get(callbackKey)).dispose();
        }
        // 最多等待15s
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The loop body runs at least once, and true is emitted only after isUpdateing
                // reads false.
                do {
                    MeshLogNew.e("meshjson正在更新，继续轮训等待:" + action);
                }
                while (meshDataManager.isUpdateing);

                emitter.onNext(true);
                emitter.onComplete();
            }

        }).f0(15, TimeUnit.SECONDS).c0(Schedulers.c())
                .K(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                cache.put(callbackKey, disposable);
            }

            @Override
            public void onNext(Boolean isChangeFinish) {
                if (isChangeFinish) {
                    dispatchWebAction(activity1, callbackKey, action, data);
                }
            }

            // Any error from this chain reaches the JS side as a -1 failure, and dispatchWebAction
            // is not called.
            @Override
            public void onError(Throwable throwable) {
                Timber.tag("SIGMesh").d("RX==>handleData " + action + " callback is updating return!!!!==>%s", callbackKey);
                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1,
                        "mesh json is updating when " + action + ",ignore any operation").toString(), action);
            }

            @Override
            public void onComplete() {
                cache.remove(callbackKey);
            }
        });
    }


    /**
     * 判断本应用内是否有处理该广播的接收者
     *
     * @param intent
     * @return
     */
    private boolean isReceiverInOwnPackage(Intent intent) {
        // Returns true only if a receiver resolved for this intent reports this app's package
        // name. Any exception counts as false.
        try {
            List<ResolveInfo> matches = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (matches != null && !matches.isEmpty()) {
                for (ResolveInfo resolveInfo : matches) {
                    if (context.getPackageName().equals(resolveInfo.resolvePackageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Nothing is sent when no MQTT service is available, and the reported flag then stays unset.
     */
    public void reportDeviceIndex(final String mac, String devId, int deviceIndex) {
        LDSBaseMqttService mqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
        if (mqttService != null) {
            // For a topicId of "abc" this gives "iot/v1/cb/abc/app/agentSetDevAttrNotif".
            String REPLY_TOPIC = "iot/v1/cb/" + AppContextHolder.getInstance().getTopicId() + "/app/agentSetDevAttrNotif";

            MqttMessageConfigBean messageConfigBean = new MqttMessageConfigBean();
            messageConfigBean.onlyPubAck = true;
            final JSONObject message = new JSONObject();


            try {
                message.put("service", "app");
                message.put("method", "agentSetDevAttrNotif");
                JSONObject payload = new JSONObject();
                payload.put("devId", devId);
                JSONObject attr = new JSONObject();
                attr.put("bleMeshDeviceIndex", deviceIndex);
                payload.put("attr", attr);
                message.put("payload", payload);
            } catch (Exception e) {
            }
            MeshLog.i("[" + mac + "]mqtt 上报deviceIndex属性:" + message + ",devid:" + devId);

            mqttService.publish(REPLY_TOPIC, messageConfigBean, message,
                    new LDSBaseMqttService.MqttActionHandler() {
                        @Override
                        public void onActionFail(int errorCode, String topic, String errorMsg) {
                            reportELK("[" + mac + "]mqtt 上报deviceIndex属性失败,code:" + errorCode + ",desc:" + errorMsg + ",属性:" + String.valueOf(message) + ",devid:" + devId, MeshConstants.EVENT_POST_DEVICE_INDEX_FLAG);
                        }

                        @Override
                        public void onActionSuccess(String topic, JSONObject response) {
                            // The flag is set and written back only after the publish succeeds.
                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
                            deviceInfo.cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags = true;
                            DeviceInfoFileCacheInstance.getInstance().put(mac, deviceInfo);
                            reportELK("[" + mac + "]mqtt 上报deviceIndex成功,属性:" + String.valueOf(message) + ",devid:" + devId,MeshConstants.EVENT_POST_DEVICE_INDEX_FLAG);

                        }
                    });

        }
    }

    public void reportLightScriptFlags(final String mac, String devId) {

        LDSBaseMqttService mqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
        if (mqttService != null) {
            String lightScriptFlags = "0003140601FFFF000000";
            // Appends one byte to the base value. For example, with support the result is
            // "0003140601FFFF00000002", and without it "0003140601FFFF00000000".
            if (DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac).supportMultipointLuaEffect) {
                lightScriptFlags += "02";
            } else {
                // 这些默认不支持的
                lightScriptFlags += "00";
            }


            String REPLY_TOPIC = "iot/v1/cb/" + AppContextHolder.getInstance().getTopicId() + "/app/agentSetDevAttrNotif";

            MqttMessageConfigBean messageConfigBean = new MqttMessageConfigBean();
            messageConfigBean.onlyPubAck = true;
            final JSONObject message = new JSONObject();


            try {
                message.put("service", "app");
                message.put("method", "agentSetDevAttrNotif");
                JSONObject payload = new JSONObject();
                payload.put("devId", devId);
                JSONObject attr = new JSONObject();
                attr.put("lightScriptFlags", lightScriptFlags);
                payload.put("attr", attr);
                message.put("payload", payload);
            } catch (Exception e) {
            }
            MeshLog.i("[" + mac + "]mqtt 上报lightScriptFlags属性:" + message + ",devid:" + devId);

            mqttService.publish(REPLY_TOPIC, messageConfigBean, message,
                    new LDSBaseMqttService.MqttActionHandler() {
                        @Override
                        public void onActionFail(int errorCode, String topic, String errorMsg) {
                            reportELK("[" + mac + "]mqtt 上报lightScriptFlags属性失败,code:" + errorCode + ",desc:" + errorMsg + ",属性:" + String.valueOf(message) + ",devid:" + devId, MeshConstants.EVENT_POST_LIGHT_SCRIPT_FLAG);
                        }

                        @Override
                        public void onActionSuccess(String topic, JSONObject response) {
                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
                            deviceInfo.hasReportedLightScriptFlags = true;
                            // hasReportedMultipointFlags is set only when "02" was sent, so it
                            // matches the value that was published.
                            if (deviceInfo.supportMultipointLuaEffect) {
                                deviceInfo.hasReportedMultipointFlags = true;
                            }
                            DeviceInfoFileCacheInstance.getInstance().put(mac, deviceInfo);
                            reportELK("[" + mac + "]mqtt 上报lightScriptFlags成功,属性:" + String.valueOf(message) + ",devid:" + devId, MeshConstants.EVENT_POST_LIGHT_SCRIPT_FLAG);


                        }
                    });

        }
    }

}
