package com.garnorex.serviceimpl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceimpl.elkstrays.ElkStrayReporter;
import com.garnorex.serviceimpl.product.ProductInfo;
import com.garnorex.serviceimpl.product.ProductInfo2;
import com.garnorex.serviceimpl.reporters.ConnectReporter;
import com.garnorex.serviceimpl.reporters.GroupReporter;
import com.garnorex.serviceimpl.strategys.AddDevicesStrategy;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.event.BackAndFrontChangeEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.foundation.AutoConnectDevicesManager;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;

import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fendevex.BaseResp;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.callback.MeshGroupCallback;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.LDSSceneApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.GroupInfo;
import fendevex.model.NodeInfo;
import fendevex.sql.DBManager;
import fendevex.util.LDSMeshUtil;
import fendevex.util.ProcedureCollector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {

    private MeshDataManager meshDataManager;
    private ProductInfo2 productHelper;
    private Set addCommands = new HashSet<>();
    private HashMap<String, DeviceFlags> devices = new HashMap<>();
    private LDSGroupApi groupApi;
    private LDSSceneApi sceneApi;
    private LightsRhythmService lightsRhythmService;
    private BluetoothChangeReceiver bluetoothReceiver;

    private Handler handler;
    private ProductInfo productDataManager;
    private String delayRhythmRef;
    private ScreenWakeManager appScreenManager;

    public Context context;

    /**
     * Must run before initBleMesh, which reads this.context to build ProductInfo. Registering with
     * EventBus is what delivers BackAndFrontChangeEvent to onBackAndFrontEventChange.
     */
    @Override
    public void init(Context context) {
        timber.log.Timber.tag("BCDE")
                .i("blemesh init");
        this.context = context;
        productHelper = new ProductInfo2();
        // Main-looper handler, so autoConnectTask always runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        timber.log.Timber.tag("BCDE")
                .i("blemesh init success");
    }

    /**
     * Sets up the SDK, data managers and Bluetooth receiver, then starts an automatic connection.
     * Call it after init.
     */
    @Override
    public void initBleMesh(Activity activity) {
        this.activity = activity;
        this.groupApi = new LDSGroupApi();
        this.sceneApi = new LDSSceneApi();
        this.appScreenManager = new ScreenWakeManager(activity);
        // methods that wait for the mesh json update to finish
        this.addCommands.add("addGroup");
        this.addCommands.add("addGroupMember");
        this.addCommands.add("addDevices");
        // pendingMacs is filled with command names. It is created at construction, so adding to it
        // here is valid.
        this.pendingMacs.add("getCurrentDetectionMode");
        this.pendingMacs.add("controlGroup");
        this.pendingMacs.add("controlDevice");
        this.pendingMacs.add("getVersion");
        this.pendingMacs.add("getDeviceGroups");

        meshDataManager = new MeshDataManager(activity);
        productDataManager = new ProductInfo(context, meshDataManager);
        lightsRhythmService = (LightsRhythmService) ARouter.getInstance().navigation(LightsRhythmService.class);

        DBManager.getInstance(activity);
        try {
            // Defaults to "prod" when the preference is unset, so SDK logging is enabled only for
            // non-prod environments.
            String packServerEvn = SharePreferenceUtils.getPrefString(activity, "PACK_SERVER_ENV", "prod");
            SIGMesh.getInstance().enableLog(!"prod".equals(packServerEvn)).initSDK(activity.getApplicationContext());
            // Runs after initSDK. If either call throws, the error is logged and setup continues
            // with the receiver and callbacks.
            meshDataManager.cleanInvalidNode();
        } catch (Exception ex) {
            ex.printStackTrace();
            MeshLog.e("111222 出异常了initBleMesh:" + ex.getMessage());
        }

        bluetoothReceiver = new BluetoothChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReceiverUtils.registerReceiverCompat(activity, bluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // The global callback is set before autoConnect so that the connection events it triggers
        // reach this class.
        SIGMesh.getInstance().setGlobalCallback(this);
        SIGMesh.getInstance().setOnPermissionListener(permissionListener);
        ConnectReporter.i("app->" + " 启动(" + activity.getClass().getSimpleName() + ") initBleMesh" + " autoConnect request");
        SIGMesh.getInstance().autoConnect();
    }

    final Runnable autoConnectTask = new Runnable() {
        @Override
        public void run() {
            SIGMesh.getInstance().autoConnect();
        }
    };

    /**
     * reported is set by reportDeviceOnline once a device's online state has been pushed after
     * render.
     */
    public static class DeviceFlags {
        public boolean reported;
        public boolean pending;
    }

    private Set pendingMacs = new HashSet<>();

    private Activity activity;

    /**
     * Precondition: devices must already hold an entry for mac, because devices.get(mac) is
     * dereferenced without a check. Before the webview has rendered, the call is only logged and
     * reported stays false, so a later call after render can still report.
     */
    public void reportDeviceOnline(String mac, int onOff, int brightness) {
        if (!Constans.isDidRender) {
            ElkStrayReporter.report("先上报mesh设备上线:" + mac + " but webview还未挂载完成 ,isDidUnhandler:" + Constans.isDidUnhandler);
        } else {
            if (devices.get(mac).reported) {
                return;
            }
            // Set before reporting, so each mac is reported online at most once through this path.
            devices.get(mac).reported = true;
            List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
            for (NodeInfo elem : nodes) {
                if (mac.equals(elem.macAddress)) {
                    ElkStrayReporter.report("先上报mesh设备:" + mac + "上线,同时Onoff赋值:" + onOff);
                    elem.setOnOff(onOff);
                    elem.lum = brightness;
                }
            }
            // Pushes the cached onOff and brightness through the normal status path, with its
            // reporting flag set to true.
            onDeviceStatusChange(mac, 4096, Integer.valueOf(onOff));
            onDeviceStatusChange(mac, 4864, Integer.valueOf(brightness));
        }
    }

    @Override
    public void forceUpdateConfig() {
        meshDataManager.queryMeshConfig(true);
    }

    @Override
    public JSONObject getELKMessageBody(Object categoryFlag, String pageName, String levelName, String eventName, String eventDesc, String important) {
        return ElkLogBuilder.create(categoryFlag).pageName(pageName).levelName(levelName).eventName(eventName)
                .eventDesc(eventDesc).important(important).build();
    }

    @Override
    public List getNodeAddressByGroupId(String groupId) {
        return SIGMesh.getInstance().getNodeAddressByGroupId(groupId);
    }

    @Override
    public boolean meshGroupExist(int groupId) {
        return SIGMesh.getInstance().meshGroupExist(groupId);
    }

    @Override
    public void handleData(Activity activity, String jsBridgeCallbackId, String webComplierMethodName, String actionId) {
        // When this returns true, the request counts as handled and nothing below runs.
        if (runWhenMeshConnected(activity, jsBridgeCallbackId, webComplierMethodName, actionId)) {
            return;
        }
        // While the mesh json is updating, only commands in addCommands wait for the update to
        // finish. Every other command is dispatched at once.
        if (meshDataManager.isUpdateing) {
            if ((addCommands.contains(webComplierMethodName))) {
                runAfterJsonUpdate(activity, jsBridgeCallbackId, webComplierMethodName, actionId);
            } else {
                MeshLogNew.e("meshjson正在更新，还是继续执行:" + webComplierMethodName);
                dispatchWebAction(activity, jsBridgeCallbackId, webComplierMethodName, actionId);
            }
        } else
            dispatchWebAction(activity, jsBridgeCallbackId, webComplierMethodName, actionId);
    }

    @Override
    public void checkNeedToAutoConnectProcess() {
        ConnectReporter.i("离开后台超过3分钟回来, autoConnect request");
        AutoConnectParameters autoConnectParameters = new AutoConnectParameters();
        autoConnectParameters.c = true;
        MeshService.l().a(autoConnectParameters);
    }

    /**
     * Sends one JS response for the whole batch, after every group has answered. The callbacks
     * share the responses array, and whichever callback brings its length to taskNum finishes the
     * batch. With 3 groups where 2 succeed and 1 fails, the third callback to arrive posts all
     * three entries. If groups is empty, taskNum is 0, no removal is started and no response is
     * posted.
     */
    public void removeDeviceFromGroups(JSONArray groups, String mac, String jsBridgetCallbackId, String actionId) {
        try {
            long startTime = System.currentTimeMillis();
            int taskNum = groups.length();
            JSONArray responses = new JSONArray();
            for (int i = 0; i < taskNum; i++) {
                int groupId = groups.getInt(i);
                GroupInfo grp = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, groupId);
                String groupType = "";
                if (grp != null) {
                    groupType = grp.groupType;
                }
                // Captured once per iteration for the callbacks. It stays "" when the group is not
                // found in the mesh info.
                String finalGroupType = groupType;

                SIGMesh.getInstance().removeGroupMember(groupId, mac, new MeshGroupCallback() {
                    @Override
                    public void onFail(int opCode, String msg, int address, int callbackGroupId, int target) {
                        try {
                            JSONObject subResp = new JSONObject();
                            subResp.put("mac", mac);
                            subResp.put("code", 400);
                            subResp.put("desc", msg + " 设备迁移房间解绑组id:" + groupId + "fail");
                            subResp.put("groupId", groupId);
                            responses.put(subResp);
                            // The batch response is built with generatorSuccessResp even when this
                            // entry failed. Per-group results are carried only by the 400/200
                            // codes inside the entries.
                            if (responses.length() == taskNum) {
                                long time = System.currentTimeMillis() - startTime;
                                JSONObject resp = BaseResp.generatorSuccessResp(responses);
                                postJsBridgeCallback(actionId, resp.toString(), jsBridgetCallbackId);
                                reportMeshJsonReport("removeGroup onFail:" + resp.toString());
                                meshDataManager.setNeedUpload(true);
                                GroupReporter.reportRemoveFromGroups(responses, mac, finalGroupType, time);
                                MeshDataManager.flagAddGroup = false;
                                // The groupId here is the one for the callback that completed the
                                // batch, not every group in the request.
                                groupApi.editGroup(groupId, false, new JSONArray(), "removeDeviceFromGroups");
                            } else {
                                MeshLogNew.i("removeGroupMember(onFailed) completeCount:" + responses.length() + ",targetCount:" + taskNum + ",msg:" + msg);
                            }
                        } catch (Exception e) {
                            MeshLog.e("removeDeviceFromGroups inner exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(int opCode, int callbackGroupId, int target) {
                        try {
                            JSONObject subResp = new JSONObject();
                            subResp.put("mac", mac);
                            subResp.put("code", 200);
                            subResp.put("desc", "设备迁移房间解绑组id:" + groupId + "success");
                            subResp.put("groupId", groupId);
                            responses.put(subResp);
                            // Same completion rule as onFail, so a mix of successes and failures
                            // still ends in exactly one posted response.
                            if (responses.length() == taskNum) {
                                long time = System.currentTimeMillis() - startTime;
                                JSONObject resp = BaseResp.generatorSuccessResp(responses);
                                postJsBridgeCallback(actionId, resp.toString(), jsBridgetCallbackId);
                                reportMeshJsonReport("removeDeviceFromGroups success:" + String.valueOf(responses));
                                meshDataManager.setNeedUpload(true);
                                MeshDataManager.flagAddGroup = false;
                                GroupReporter.reportRemoveFromGroups(responses, mac, finalGroupType, time);
                                groupApi.editGroup(groupId, false, new JSONArray(), "removeDeviceFromGroups");
                            } else {
                                MeshLogNew.i("removeGroupMember completeCount:" + responses.length() + ",targetCount:" + taskNum);
                            }
                        } catch (Exception e) {
                            MeshLog.e("removeGroupMember onfail:" + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception ffff) {
            MeshLog.e("removeDeviceFromGroups exception:" + ffff.getMessage());
        }

    }

    /**
     * The desc text distinguishes single control (empty group) from group control. On failure,
     * exceptions while building or posting the response are swallowed.
     */
    public void setPresetEffect(String actionId, String jsMessageId, String group, String uuids, int effectCode, int totalDuration, int speed) {
        SIGMesh.getInstance().setEffectMode(group, uuids, effectCode, totalDuration, speed, new MeshCustomcmdCallback() {
            @Override
            public void onFail(int errCode, String errMsg, Object opCode) {
                String desc = TextUtils.isEmpty(group) ? "单控preset" : "组控preset";
                JSONObject resp = BaseResp.generatorFailResp(errCode, errMsg);
                try {
                    resp.put("desc", desc);
                    postJsBridgeCallback(actionId, resp.toString(), jsMessageId);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    // Uses the SDK's JSONObject result when one is given, otherwise a generic
                    // success body.
                    JSONObject resp = result instanceof JSONObject ? (JSONObject) result : BaseResp.generatorSuccessResp();
                    String desc = TextUtils.isEmpty(group) ? "单控preset" : "组控preset";
                    resp.put("message", desc);
                    postJsBridgeCallback(actionId, resp.toString(), jsMessageId);
                } catch (Exception e) {
                    MeshLog.i("setEffectMode response exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * The start time is recorded before parsing. If str is not valid JSON, the exception is
     * swallowed and no response is posted from here.
     */
    public void startAddDevices(String str, String actionId, String jsMessageId) {
        try {
            ProcedureCollector.startAddDevicesTime = System.currentTimeMillis();
            ProcedureCollector.startCollect(ProcedureCollector.FUNC_MESH_PROVISION);
            AddDevicesStrategy strategy = new AddDevicesStrategy();
            JSONObject reqParam = new JSONObject(str);
            strategy.start(reqParam, this, meshDataManager, actionId, jsMessageId, context);
        } catch (Exception ffff) {

        }
    }

    @Override
    public void onDeviceOnlineChange(String mac, int keepAlive) {
        onDeviceOnline(mac, keepAlive, true, true);
    }

    @Override
    public void onDeviceStatusChange(String mac, int type, Object elem) {
        onDeviceStatusChange(mac, type, elem, true);
    }

    /**
     * autoConnect is requested here only when Bluetooth is not enabled.
     */
    @Override
    public void onDidRender() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ConnectReporter.i("onDidRender 蓝牙未打开 autoConnect request");
            SIGMesh.getInstance().autoConnect();
        }
    }

    /**
     * Undoes an early online report. It disposes pending report tasks not yet disposed, then tells
     * H5 that every auto-connect device matching a mesh node is offline.
     */
    @Override
    public void onCanclePreReportDeviceStatusChanged() {
        if (pendingReports != null) {
            if (pendingReports.size() > 0) {
                for (Disposable r : pendingReports) {
                    if (!r.isDisposed()) {
                        r.dispose();
                    }
                }
            }
        }
        // Runs outside the null check, so pendingReports must not be null here.
        pendingReports.clear();
        List<AutoConnectDevicesManager.AutoConnectDevice> dvs =
                (List<AutoConnectDevicesManager.AutoConnectDevice>) AutoConnectDevicesManager.d().c;
        for (Object o : dvs) {
            AutoConnectDevicesManager.AutoConnectDevice autoConnectDevice = (AutoConnectDevicesManager.AutoConnectDevice) o;
            // Colons are stripped to match the NodeInfo.macAddress form, e.g. "A4:C1:38:00:00:01"
            // becomes "A4C138000001".
            String mac = autoConnectDevice.c().getAddress().replace(":", "");
            List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
            for (NodeInfo elem : nodes) {
                if (mac.equals(elem.macAddress)) {
                    ElkStrayReporter.report("下线扫描到的已提前上线的mesh设备:" + mac);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("mac", elem.macAddress);
                        json.put("online", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ConnectReporter.i("上报设备上线状态,ref:" + "onCanclePreReportDeviceStatusChanged json:" + json.toString());
                    postJsCallH5ByNative("onDeviceOnlineChange", json.toString());
                }
            }
        }
    }

    private List<Disposable> pendingReports = new ArrayList<>();


    /**
     * forcechange is sent under the key "cycleDuration", and available is sent under "endpoint".
     */
    @Override
    public void onAvailableEndpointChange(String mac, int available, int forcechange) {
        JSONObject json = new JSONObject();
        try {
            json.put("mac", mac);
            json.put("endpoint", available);
            json.put("cycleDuration", forcechange);
            json.put("event", "onAvailableEndpointChange");
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        MeshLog.i("onAvailableEndpoint:" + json.toString());
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    /**
     * Progress events are dropped while Bluetooth is off.
     */
    @Override
    public void onConnectProgressEvent(String mac, boolean isWeakRssi, boolean hasFindDevice, int connectStatus) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("mac", mac);
            json.put("isWeakRssi", isWeakRssi);
            json.put("hasFindDevice", hasFindDevice);
            json.put("connectStatus", connectStatus);
            json.put("event", "onConnectProgressEvent");
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        MeshLog.i("onConnectProgressEvent:" + json.toString());
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    @Override
    public void onDeviceConnectStatusChange(String mac, int connecting) {
        try {
            JSONObject resp = new JSONObject();
            resp.put("mac", mac);
            resp.put("connecting", connecting);
            JsCallH5ByNativeEvent msg = new JsCallH5ByNativeEvent("SIGMesh", "onDeviceConnectStatusChange", resp.toString());
            EventBus.getDefault().post(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Clearing to "" makes isDelayRhythmRef return false. BLE queue mode is switched off only when
     * the running rhythm is a mesh rhythm.
     */
    @Override
    public void clearDelayRhythmRef() {
        delayRhythmRef = "";
        if (lightsRhythmService != null) {
            if (lightsRhythmService.isMeshRhythm()) {
                setMsgQueueMode(false);
                MeshLog.logMusicRhythm("清除延迟律动标志位, 不使用ble队列方式发送");
            }
        }
    }

    @Override
    public boolean isDelayRhythmRef() {
        return !TextUtils.isEmpty(delayRhythmRef);
    }

    /**
     * Debounce: the earlier pending task is removed before a new one is posted. Several calls
     * within 200 ms therefore lead to a single autoConnect on the main thread.
     */
    @Override
    public void deviceConnect() {
        MeshLog.e("deviceConnect()");
        if (handler != null) {
            handler.removeCallbacks(autoConnectTask);
            handler.postDelayed(autoConnectTask, 200);
        }
    }

    /**
     * Drops a pending autoConnect scheduled by deviceConnect. An autoConnect that is already
     * running is not affected.
     */
    @Override
    public void cancelTimer() {
        MeshLog.e("cancelTimer()");
        if (handler != null) {
            handler.removeCallbacks(autoConnectTask);
        }
    }

    /**
     * node is matched against the mesh node list. If no node matches, target is null. The
     * NullPointerException on target.macAddress is caught by the local catch, so an empty object
     * is still posted.
     */
    @Override
    public void onAlarmStatusChangeEvent(int node, int status) {
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        NodeInfo target = LDSMeshUtil.findMeshNode(nodes, node);

        JSONObject json = new JSONObject();
        try {
            json.put("mac", target.macAddress);
            json.put("status", status);
            json.put("event", "alarmStatusChangeEvent");
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    /**
     * Same lookup rule as onAlarmStatusChangeEvent. mac is put first, so an unknown node yields
     * "{}".
     */
    @Override
    public void onCountDownChange(int node, boolean enable, int countDownType, int countDown) {
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        NodeInfo target = LDSMeshUtil.findMeshNode(nodes, node);

        JSONObject json = new JSONObject();
        try {
            json.put("mac", target.macAddress);
            json.put("event", "onCountDownChange");
            json.put("CountDownEnable", enable);
            json.put("CountDownType", countDownType);
            json.put("CountDown", countDown);
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    @Override
    public void onGotoSleepEvent(int node, int status) {
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        NodeInfo target = LDSMeshUtil.findMeshNode(nodes, node);

        JSONObject json = new JSONObject();
        try {
            json.put("mac", target.macAddress);
            json.put("status", status);
            json.put("event", "sleepEvent");
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    @Override
    public void onCurrentDetectModeEvent(int node, int mode) {
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        NodeInfo target = LDSMeshUtil.findMeshNode(nodes, node);

        JSONObject json = new JSONObject();
        try {
            json.put("mac", target.macAddress);
            json.put("event", "currentDetectModeEvent");
            json.put("mode", mode);
        } catch (Exception ffff) {
        }
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    /**
     * Posted under its own H5 method name rather than onEventMessage, and without an "event"
     * field.
     */
    @Override
    public void onDiyRhythmStatusChange(int node, int status) {
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        NodeInfo target = LDSMeshUtil.findMeshNode(nodes, node);

        JSONObject json = new JSONObject();
        try {
            json.put("mac", target.macAddress);
            json.put("status", status);
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        postJsCallH5ByNative("onDIYRhythmStatusChange", json.toString());
    }

    /**
     * Same lookup rule as onAlarmStatusChangeEvent. The status value is sent under the key "mode".
     */
    @Override
    public void onFilamentLampModeChange(int node, int fillamentLampStatus) {
        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
        NodeInfo target = LDSMeshUtil.findMeshNode(nodes, node);

        JSONObject json = new JSONObject();
        try {
            json.put("mac", target.macAddress);
            json.put("event", "onFilamentLampModeChange");
            json.put("mode", fillamentLampStatus);
        } catch (Exception ffff) {
            ffff.printStackTrace();
        }
        postJsCallH5ByNative("onEventMessage", json.toString());
    }

    /**
     * Screen holding follows the foreground flag. Events arriving before initBleMesh are ignored,
     * because appScreenManager is still null.
     */
    @Subscribe
    public void onBackAndFrontEventChange(BackAndFrontChangeEvent event) {
        MeshLog.i("前后台切换 isFront:" + event.isFrontFlag);
        if (appScreenManager != null) {
            appScreenManager.setHoldScreen(event.isFrontFlag);
        }
    }
}
