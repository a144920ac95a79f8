package com.garnorex.serviceimpl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceimpl.elkstrays.ElkStrayReporter;
import com.garnorex.serviceimpl.product.ProductInfo;
import com.garnorex.serviceimpl.product.ProductInfo2;
import com.garnorex.serviceimpl.reporters.ConnectReporter;
import com.garnorex.serviceimpl.reporters.MeshJsonReporter;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.MatterService;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.ScreenStatusReceiveEvent;
import com.telink.ble.mesh.foundation.AutoConnectDevicesManager;
import com.telink.ble.mesh.foundation.MeshController;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.callback.MeshGlobalCallback;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.NodeInfo;
import fendevex.model.TestEvent;
import fendevex.model.json.OTAProgressBean;
import fendevex.util.LDSMeshUtil;
import fendevex.util.MeshConstants;
import fendevex.util.ProcedureCollector;
import fendevex.util.SharedPreferenceHelper;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {

    private String savedValue;
    private MeshDataManager meshDataManager;
    private Handler handler;
    private BluetoothChangeReceiver bluetoothChangeReceiver;
    public Context context;
    private Activity activity;
    private LDSGroupApi groupApi;
    private ProductInfo productHelper;
    private ProductInfo2 productSupport;
    private AppScreenManager appScreenManager;
    private LightsRhythmService lightsRhythmService;
    private LoggerService loggerService;
    private boolean autoConnectStarted = false;
    private boolean isReconnecting = false;
    private Set itemSet = new HashSet<>();
    private HashMap itemMap = new HashMap<>();
    io.reactivex.disposables.b disposable = null;
    private boolean stateFlag = false;


    public interface DeviceStatusCallback {
        void onProgress2(int rssi);
    }



    /**
     * Per-device state for onPreReportDeviceStatusChange, kept in deviceStates.
     */
    public static class DeviceFlags {
        public boolean reported; // 当前是否已上报
        public boolean pending;  // 是否已经启动过定时器
    }





    /**
     * A heartbeat with goingToSleep schedules an offline report after 3000 ms. Any other heartbeat
     * marks the node online and reports its onOff.
     */
    @Override
    public void onHeartBeat(int addr, int onOff, boolean goingToSleep) {

        NodeInfo nodeInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, addr);
        if (nodeInfo != null) {
            MeshLog.d("property_heart_beat 收到 protocol3 心跳包协议 ："+ nodeInfo.macAddress+",addr:"+addr+",onOff:"+onOff+",goingToSleep:"+goingToSleep);

            if (goingToSleep) {
                MeshLog.d(nodeInfo.macAddress+"property_heart_beat 进入低电量休眠，3s后上报设备离线");
                // The posted task is not removed by later heartbeats, so it still runs after 3000
                // ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nodeInfo.offlineReset();
                        onDeviceOnlineChange(nodeInfo.macAddress, 0);
                    }
                }, 3000);
            } else {
                if (!nodeInfo.isOnline()) {
                    MeshLog.e("node 离线变在线："+nodeInfo.macAddress);
                    nodeInfo.setOnline(true);

                }
                onDeviceStatusChange(nodeInfo.macAddress, 4096, onOff);
            }
        }
    }


    /**
     * Time of the last accepted onHouseChange call. Ignored calls do not update it.
     */
    private long lastHouseChangeTime = 0;

    /**
     * 登录或切换家时调用，1.5s内重复调用会被忽略
     */
    @Override
    public void onHouseChange(String houseId, boolean isFirstLogin) {
        // The debounce window runs from the last accepted call. A call 1400 ms after it is
        // dropped; one 1600 ms after it is handled.
        if (System.currentTimeMillis() - lastHouseChangeTime < 1500) {
            MeshLogNew.meshJsonLog("1.5s内又调用，切换家,忽略");
            return;
        }
        MeshLogNew.meshJsonLog(isFirstLogin?"app首次登录":"app非首次登录");
        meshDataManager.startUpTimer();

        lastHouseChangeTime = System.currentTimeMillis();


        String lastHouseId = SharedPreferenceHelper.getLastHouseId(context);
        // This must be read before setHouseId below. Reading it afterwards would return the new
        // id, and a house switch would never be detected.
        String currentHouseId = SharedPreferenceHelper.getHouseId(context);//此时保存的仍是上一次的houseId

        /**是否是切换家*/
        if (!TextUtils.isEmpty(currentHouseId) && !houseId.equals(currentHouseId)) {
            lastHouseId = currentHouseId;
            SharedPreferenceHelper.setLastHouseId(context, currentHouseId);
            MeshDataManager.flagNetConfingAdddevices = false;
            MeshLogNew.meshJsonLog("切换家操作，记录lastHouseId为:" + currentHouseId + ",重置MeshDataManager.flagNetConfingAdddevices=false");
        }
        SharedPreferenceHelper.setHouseId(context, houseId);
        MeshLogNew.meshJsonLog("设置 newHouseId:" + SharedPreferenceHelper.getHouseId(context) + ",lastHouseId:" + SharedPreferenceHelper.getLastHouseId(context));




        if (isFirstLogin) {
            reportMeshJsonReport("初次登录，收到 js -> businsess config接口调用，强制请求更新meshjson文件-》hourseId=" + houseId);
            forceUpdateConfig();
        } else {

            /**  切换家步骤   1.重新加载Mesh配置文件 */
            if (lastHouseId != null) {
                try {
                    MeshService.l().p(SIGMesh.getInstance().hasConnected(), "切换家");
                    reportMeshJsonReport("切换家重新加载mesh配置");
                    SIGMesh.getInstance().reloadMeshConfig();

                    /** 2.检查并删除无效子设备网络信息 */
                    meshDataManager.cleanInvalidNode();


                } catch (Exception ex) {
                    ElkLogBuilder
                            .with(BleMeshServiceImpl.class)
                            .level("info")
                            .module("LdsBleMesh")
                            .message("切换家出错 newHouseId:" + SharedPreferenceHelper.getHouseId(context) + "err:" + ex.toString())
                            .build()
                            .send();
                    MeshLogNew.meshJsonLog("切换家出错 newHouseId:" + SharedPreferenceHelper.getHouseId(context) + "err:" + ex.toString());
                }
            } else {
                MeshLogNew.meshJsonLog("切换家 lastHouseId =null");
            }

            // Whether or not the reload above succeeded, an empty netkey list triggers a full
            // config fetch instead of posting network info.
            if (SIGMesh.getInstance().getMeshInfo().meshNetKeyList.isEmpty()) {
                MeshLogNew.meshJsonLog("netkey为空，从云端接口中请求获取meshjson（内部会处理如果meshjson为空，从house接口中获取mesh network 组拼mesh信息");
                //netkey为空，重新请求获取meshjson
                forceUpdateConfig();
            } else {


                /**  3.检测上报当前家的 mesh network信息到云端 */
                MeshLogNew.meshJsonLog("切换家 - 检测上报当前家的 mesh network信息到云端");
                meshDataManager.postMeshNetworkInfo(SharedPreferenceHelper.getHouseId(context));

            }
        }





        // Matter receives the ids read back after the update above, so it sees the new house and
        // the recorded previous one.
        MatterService matterService = (MatterService) ARouter.getInstance().navigation(MatterService.class);
        if (matterService != null) {
            matterService.onHouseChange(SharedPreferenceHelper.getHouseId(context), SharedPreferenceHelper.getLastHouseId(context));
        }

    }



    @Override
    public void onIlluminationStateChange(int index, int state) {
        JSONObject jsonObject = new JSONObject();
        // A missing node throws when mac is read. The exception is caught and an empty object is
        // posted.
        NodeInfo deviceInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, index);
        try {
            jsonObject.put("mac", deviceInfo.macAddress);
            jsonObject.put("state", state);
            jsonObject.put("event", "illuminationStateChange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", jsonObject.toString());
    }



    @Override
    public void onLowBatteryEvent(int index, int battery,int chargeState,int acState,String params) {
        JSONObject jsonObject = new JSONObject();
        // If no node matches index, reading macAddress throws inside the try. The exception is
        // caught and an empty JSON object is still posted.
        NodeInfo deviceInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, index);
        try {
            jsonObject.put("mac", deviceInfo.macAddress);
            jsonObject.put("battery", battery);
            // A chargeState of -1 leaves the key out of the payload. acState is always included.
            if(chargeState != -1){
                jsonObject.put("chargeState", chargeState);
            }
            jsonObject.put("acState", acState);
            jsonObject.put("event", "lowBatteryEvent");
            jsonObject.put("params", params);
            MeshLog.i("设备电量上报 macAddress:" + deviceInfo.macAddress + ",battery:" + battery + ",chargeState:" + chargeState + ",acState:" + acState);

        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", jsonObject.toString());
    }



    @Override
    public void onMeshOTAInfoChange(String macAddress, String firmwareVersion, int dstAddr, int state, String desc, int count) {
        // OTA info is posted only from the RSSI callback, so it carries the RSSI that was read.
        readRssi(
                new DeviceStatusCallback() {
                    @Override
                    public void onProgress2(int rssi) {
                        postMeshOtaInfo(macAddress, firmwareVersion, dstAddr, rssi);

                    }
                }
        );

    }



    @Override
    public void onMeshOTAProgress(String mac, int progress, String desc, boolean ignoreComplete) {
        try {
            OTAProgressBean otaProgressBean = new OTAProgressBean();
            otaProgressBean.progress = progress;
            otaProgressBean.desc = desc;
            otaProgressBean.mac = mac;
            if (ignoreComplete) {
                otaProgressBean.stage = 0;
            } else {
                // Maps progress to a stage: 100 gives 5, -1 gives 6, and anything else, such as
                // 42, gives 4. With ignoreComplete set, the stage is always 0, even at 100.
                otaProgressBean.stage = progress == 100 ? 5 : progress == -1 ? 6 : 4;
            }
            otaProgressBean.ignoreComplete = ignoreComplete;
            postJsCallH5ByNative("onOTAProgressChange", otaProgressBean.parseJsonStr());
        } catch (Exception e) {
            e.printStackTrace();
            MeshLog.logMeshOta("onMeshOTAProgress notify exception:" + e.getMessage());
        }

    }



    /**
     * Reconnection waits 200 ms and is skipped while the controller is in MODE_BIND.
     */
    @Override
    public void onNetworkInfoUpdate(int seq, int ivIndex, boolean isIVUpdate) {

        MeshLog.e("### 更新mesh配置文件时 网络配置更新的回调 onNetworkInfoUpdate:seq:"+seq+",ivIndex:"+ivIndex+",ivIndexChanged:"+isIVUpdate+",尝试重新autoConnect");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MeshService.l().g() != MeshController.Mode.MODE_BIND) {

                    // After an ivIndex change, an existing connection is dropped first so that
                    // autoConnect starts fresh. Without an ivIndex change, only autoConnect is
                    // requested.
                    if (isIVUpdate) {
                        if (SIGMesh.getInstance().hasConnected()) {
                            ConnectReporter.i("mesh网络ivindex变更，需要断开重连网络");
                            SIGMesh.getInstance().disconnectAndIdle("mesh网络ivindex变更，需要断开重连网络");
                        }
                    }


                    ConnectReporter.i("onNetworkInfoUpdate, autoConnect request");
                    SIGMesh.getInstance().autoConnectWithoutDialog();
                }
            }
        }, 200L);



    }



    @Override
    public void onNetworkStatusChange(int state) {
        MeshLog.i("#### 收到mesh网络状态改变通知onNetworkStatusChange:" + (state == 1 ? "在线" : "离线"));

        if (state == 1) {
            ProcedureCollector.endCollectAndClear(MeshConstants.TRACE_ID_AUTO_CONNECT);
            long mCurThreadId = Thread.currentThread().getId();
            ProcedureCollector.addAndReportELK("mesh 上线 onNetworkStatusChange=1", "mesh", mCurThreadId, MeshConstants.TRACE_ID_AUTO_CONNECT);
        }


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", state);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative("onNetworkStatusChange", jsonObject.toString());
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        MeshLog.i("#### onNetworkStatusChange.status  getMeshInfo.nodes=" + nodes.size());

        // When the network goes offline, every node is reset and reported offline. When it comes
        // online, a node is reported online only if it is already online or has an onOff other
        // than -1. Every other node is reset to offline until it reports something.
        for (NodeInfo node : nodes) {
            if (state == 0) {
                MeshLog.i("mesh网络离线:" + node.macAddress + "通知离线");
                node.offlineReset();
                onDeviceOnlineChange(node.macAddress, 0);
            } else {
                if (node.isOnline() || node.getOnOff() != -1) {
                    MeshLog.i("mesh网络在线:" + node.macAddress + "通知上线,node isonline:" + node.isOnline() + ",onoff:" + node.getOnOff());
                    onDeviceOnlineChange(node.macAddress, 1);
                } else {
                    //网络已在线但设备还未上报状态，先通知离线，等设备上报消息后再上线
                    MeshLog.i("mesh网络在线，但设备还未上报在线:"+node.macAddress+"通知离线,等待设备上报任何消息上线");
                    node.offlineReset();
                    onDeviceOnlineChange(node.macAddress,0);
                }

            }
        }


        // Any state other than 1 clears autoConnectStarted.
        if (state != 1) {
            autoConnectStarted = false;
        }
    }



    @Override
    public void onPermissionRequestGranted(String permission, boolean isGrand) {
        if (isGrand) {
            MeshLog.i("onPermissionRequestGranted:" + permission);
            if ("bleMeshConnect".equals(permission)) {
                ConnectReporter.i("onPermissionRequestGranted autoConnect request");
                SIGMesh.getInstance().autoConnect();
            } else if ("bleStartScan".equals(permission)) {
            } else if ("bleStopScan".equals(permission)) {
            }
        } else {
            // A denied permission is remembered here, and onResume reconnects once coarse location
            // has been granted.
            isReconnecting = true;
        }
    }



    @Override
    public void onPlayListEnableChange(int index, boolean enable) {
        JSONObject jsonObject = new JSONObject();
        // A missing node leads to an empty object being posted, the same as in the other node
        // lookups.
        NodeInfo deviceInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, index);
        try {
            jsonObject.put("mac", deviceInfo.macAddress);
            jsonObject.put("event", "onPlayListEnableChange");
            jsonObject.put("playListEnable", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", jsonObject.toString());
    }




    /**
     * Collapses repeated status reports per device into one delayed report. The key is the MAC
     * with colons removed, so "AA:BB:CC" and "AABBCC" share one DeviceFlags entry. Once reported
     * is true, every later call returns at once. This method never sets reported itself.
     */
    @Override
    public void onPreReportDeviceStatusChange(String macAddress, int onOff, int state, boolean ignoreDelay) {
        final String deviceId = macAddress.replace(":", "");//macAddress包含:，替换
        DeviceFlags status = (DeviceFlags) deviceStates.get(deviceId);
        if (status == null) {
            status = new DeviceFlags();
        }
        // The entry is stored before the checks, so setting pending below changes the instance
        // kept in deviceStates.
        deviceStates.put(deviceId, status);

        if (status.reported) {
            return; // 已经上报过了
        }

        // A normal report starts at most one 2000 ms timer per device. A call with ignoreDelay
        // skips the pending check and reports at once, even if a timer is already waiting.
        if (!ignoreDelay) {//非补发时延迟2秒上报，定时器只启动一次
            if (status.pending) {
                return;
            }
            status.pending = true;

            io.reactivex.disposables.b disposable = runDelayed(2000, new Runnable() {
                @Override
                public void run() {
                    reportDeviceOnline(deviceId, onOff, state);
                }
            });
            // The handle is kept in pendingReports so the timer can be disposed later.
            pendingReports.add(disposable);
        }

        else {
            // 忽略延迟，直接上报
            reportDeviceOnline(deviceId, onOff, state);
        }
    }




    @Subscribe
    public void onReceived(TestEvent event) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info", event.msg);
            jsonObject.put("level", event.level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative(event.tag, jsonObject.toString());
    }



    @Override
    public void onResume() {
        MeshLog.i("onResume");
        // This runs only after an earlier denial. isReconnecting is cleared so the reconnect
        // happens once.
        if (isReconnecting && EasyPermissions.hasPermissions(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
            //授权完成，重新连接mesh
            isReconnecting = false;
            MeshLog.i("满足授权后返回APP重新连接mesh");
            SIGMesh.getInstance().autoConnect();
        }
    }



    /**
     * Replays reports with ignoreDelay set, so they bypass the 2000 ms timer. Devices whose i() is
     * -1 are only logged, not reported.
     */
    @Override
    public void onRetryReportDeviceOnLine() {
        List<AutoConnectDevicesManager.AutoConnectDevice> devices = AutoConnectDevicesManager.d().c;
        for (AutoConnectDevicesManager.AutoConnectDevice device : devices) {
            if (device.i() != -1) {
                onPreReportDeviceStatusChange(device.c().getAddress(), device.i(), device.d(), true);
            } else {

                ElkStrayReporter.report("补发，先上报mesh设备-旧设备(" + device.c().getAddress() + ")广播包中无onOff信息，不上报");

            }
        }
    }



    @Subscribe
    public void onScreenStatusChange(ScreenStatusReceiveEvent event) {
        if (event.screenOn) { //app 点亮屏幕
            MeshLog.i(appScreenManager.recordScreenOn() + ",查询版本");

            if (meshDataManager != null) {
                reportMeshJsonReport("屏幕点亮，请求查询meshjson信息");
                // The config query is queued on RequestScheduler rather than run inside the event
                // handler.
                RequestScheduler
                        .INSTANCE
                        .execute(
                                this::queryConfig
                        );

            }
        } else { //app 息屏
            MeshLog.i("屏幕熄灭");
            appScreenManager.resetScreenTimeout();
        }


    }


    @Override
    public void onSecurityTrigger(int index, int onOff) {
        productHelper.onSecurityTrigger(index, onOff);
    }



    @Override
    public void onSingleCappedAlarmTrigger(int addr, int onOff) {
        JSONObject jsonObject = new JSONObject();
        // A missing node leads to an empty object being posted, the same as in the other node
        // lookups.
        NodeInfo deviceInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, addr);
        try {
            jsonObject.put("mac", deviceInfo.macAddress);
            jsonObject.put("onOff", onOff);
            jsonObject.put("event", "singleCappedAlarmEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", jsonObject.toString());
    }



    @Override
    public void onVoiceRhythmStatusChange(String macAddress, int state) {

        // Any failure here is swallowed, and nothing is posted.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", macAddress);
            jsonObject.put("status", state);

            org.greenrobot.eventbus.c.c()
                    .l(new JsCallH5ByNativeEvent("SIGMesh", "onVoiceRhythmStatusChange", jsonObject.toString()));
        } catch (Exception e) {

        }
    }



    @Override
    public void postDeviceStatusChange(String macAddress, int onOff, Object value) {
        onDeviceStatusChange(macAddress, onOff, value);
    }




/**
 * Maps a MAC without colons to its DeviceFlags.
 */
private HashMap deviceStates = new HashMap();
    private List<io.reactivex.disposables.b> pendingReports = new ArrayList<>(); // 保存定时器




    /**
     * LoggerService is looked up on first use and cached. While the lookup returns null, it is
     * retried on each call and the report is skipped. The message is always written to MeshLog
     * first.
     */
    public void reportELK(String str, String str2) {
        MeshLog.d(str);
        if (this.loggerService == null) {
            this.loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        LoggerService loggerService = this.loggerService;
        if (loggerService != null) {
            loggerService.reportELK(this, str, "info", str2, "BleMesh");
        }
    }




    @Override
    public void reportMeshJsonReport(String str) {
        MeshJsonReporter.logMeshJson(str);
    }





}
