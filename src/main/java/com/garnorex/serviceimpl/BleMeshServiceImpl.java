/*
 * Routes named web actions to the SIGMesh mesh SDK and turns SDK callbacks into JSON events for
 * the page. handleData is the entry: runWhenMeshConnected may hold an action until the mesh
 * connects, add-style actions wait out a mesh json update, and the rest reach the
 * dispatchWebAction switch, which answers with postJsBridgeCallback under the caller's callback
 * key. The MeshGlobalCallback overrides push device, network, OTA and alarm changes through
 * postJsCallH5ByNative or EventBus. init, then initBleMesh, must run before handleData, because
 * together they create the context, handler and managers that later code reads without checks;
 * unInit releases the SDK.
 */
package com.garnorex.serviceimpl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.combeans.MqttMessageConfigBean;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.module_base.R;
import com.garnorex.serviceimpl.elkstrays.ElkStrayReporter;
import com.garnorex.serviceimpl.elkstrays.MeshConfigLogger;
import com.garnorex.serviceimpl.product.ProductInfo;
import com.garnorex.serviceimpl.product.ProductInfo2;
import com.garnorex.serviceimpl.reporters.ConnectReporter;
import com.garnorex.serviceimpl.reporters.GroupReporter;
import com.garnorex.serviceimpl.reporters.MeshJsonReporter;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTaskManager;
import com.garnorex.serviceimpl.reporters.diyrhythm.DiyRhythmReporter;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTask;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTaskManager;
import com.garnorex.serviceimpl.reporters.ota.OtaReporterTaskManager;
import com.garnorex.serviceimpl.reporters.ota.OtaTask;
import com.garnorex.serviceimpl.strategys.AddDevicesStrategy;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.LDSBaseMqttService;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.LuaEffectServiceCreateCompat;
import com.garnorex.serviceinterface.MatterService;
import com.garnorex.serviceinterface.event.BackAndFrontChangeEvent;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.event.ScreenStatusReceiveEvent;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.ble.GattConnection;
import com.telink.ble.mesh.entity.OfflinePageStatus;
import com.telink.ble.mesh.foundation.AutoConnectDevicesManager;
import com.telink.ble.mesh.foundation.MeshController;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.MeshOtaParameters;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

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
import fendevex.callback.MeshGroupCallback;
import fendevex.callback.MeshOTACallback;
import fendevex.callback.MeshScanCallback;
import fendevex.callback.MeshSceneCallback;
import fendevex.callback.MeshSimpleCmdCallback;
import fendevex.callback.MeshSimpleCmdSetCallback;
import fendevex.callback.MeshUnbindCallback;
import fendevex.callback.OnPermissionListener;
import fendevex.ctrl.ControlDevIntercepter;
import fendevex.ctrl.EndPointAttributeValue;
import fendevex.datamgr.LDSDeviceApi;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.LDSSceneApi;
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
import fendevex.model.TestEvent;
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
import fendevex.sql.DBManager;
import fendevex.strategy.group.GroupMemberCompat;
import fendevex.util.BleCompat;
import fendevex.util.LDSMeshUtil;
import fendevex.util.LDSModel;
import fendevex.util.MeshConstants;
import fendevex.util.ProcedureCollector;
import fendevex.util.SharedPreferenceHelper;
import fendevex.util.TimeRecorder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.pqc.math.linearalgebra.ByteUtils;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * desc   : 蓝牙模块服务实现类
 */
@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {

    private String cachedText;
    /**
     * Created in initBleMesh and read without a null check by handleData (isUpdateing) and by many
     * actions, so initBleMesh must run before the first web action arrives. Mutating actions call
     * its setNeedUpload(true) after a success so the changed mesh json is uploaded later.
     */
    private MeshDataManager meshDataManager;
    private LDSGroupApi groupApi;
    private LDSSceneApi sceneApi;
    /**
     * Created in initBleMesh. onDeviceStatusChange and onScreenStatusChange dereference it without
     * a check, while onBackAndFrontEventChange tests for null first. Its canSleepScreen result
     * decides whether device status events reach the page at all.
     */
    private ScreenWakeManager appScreenManager;
    /**
     * Looked up through ARouter in initBleMesh and stays null when no such service is registered;
     * clearDelayRhythmRef and setDelayRhythmRef test for null before asking isMeshRhythm, so
     * without the service delayed-rhythm handling is simply off.
     */
    private LightsRhythmService lightsRhythmService;
    /**
     * Application context stored by init; preferences, config paths, the house id and the receiver
     * lookup all read it, so init has to come before those calls.
     */
    public Context context;
    /**
     * Activity stored by initBleMesh; the Bluetooth-disabled dialog in permissionListener and the
     * location permission check in onResume both use it.
     */
    private Activity activity;
    /**
     * ProductInfo is created in initBleMesh and answers the provisioner address, network
     * encryption and device address actions; productHelper (ProductInfo2) is created earlier, in
     * init, and answers the alarm, energy and wall-washer actions as well as onSecurityTrigger.
     */
    private ProductInfo productDataManager;
    private ProductInfo2 productHelper;
    /**
     * Filled lazily by reportELK on its first use and reused afterwards; it stays null, and ELK
     * forwarding is skipped, when ARouter has no LoggerService.
     */
    private LoggerService loggerService;
    private final String logTag = BleMeshService.class.getName();

    /**
     * Time of the last accepted getMeshData; a request within 3000 ms of it returns at once
     * without any reply to its callback key.
     */
    private long lastActionTime = 0L;
    /**
     * Time of the last accepted onHouseChange; a second call within 1500 ms of it is logged and
     * ignored.
     */
    private long lastHouseChangeTime = 0;
    JSONObject cachedResponse = null;
    /**
     * Set by connectMeshNetwork after its permission check and by the first updateMeshData whose
     * update returns true; cleared by onNetworkStatusChange for any state other than 1.
     * updateMeshData requests autoConnect only while it is false, so repeated mesh json updates do
     * not restart the connection.
     */
    private boolean autoConnectStarted = false;

    /**
     * Created lazily by the OTA and batchOTA actions. The single-device OTA callbacks overwrite
     * its fields on every progress, success and failure and then serialise it, so one object is
     * reused across OTA runs.
     */
    private OTAProgressBean otaProgress;
    /**
     * True only while setRhythmTheme is sending theme packets; transferRhythm returns early while
     * it is set, so rhythm commands are not sent in between the theme packets.
     */
    private boolean isBluetoothEnabled = false;
    /**
     * Registered in initBleMesh for adapter state changes; unregisterBluetoothReceiver, called
     * from unInit, releases it.
     */
    private BluetoothChangeReceiver bluetoothReceiver;

    /**
     * Main-looper handler created in init. deviceConnect and cancelTimer check it for null, but
     * onHeartBeat and onNetworkInfoUpdate post to it directly, so those callbacks assume init has
     * already run.
     */
    private Handler handler ;

    /**
     * Starts with zero permits. clearMeshData blocks in acquire while an upload is pending, and
     * getMeshData's upload onComplete releases one permit only when a thread is queued, so a
     * release never leaves a spare permit that would let a later clear skip its wait.
     */
    private Semaphore commandSemaphore = new Semaphore(0);

    /**
     * Action names that, while a mesh json update is running, are deferred to runAfterJsonUpdate
     * instead of running at once; initBleMesh fills it with addGroup, addGroupMember and
     * addDevices.
     */
    private Set addCommands = new HashSet<>();

    /**
     * Holds action names rather than MACs: an action listed here is held by runWhenMeshConnected
     * while the mesh is not connected. initBleMesh fills it with getCurrentDetectionMode,
     * controlGroup, controlDevice, getVersion and getDeviceGroups.
     */
    private Set pendingMacs = new HashSet<>();

    /**
     * Holds Disposable values keyed by callback key; controlDevice cancels any live entry for its
     * key.
     *
     * Maps a callbackKey to the Disposable of its pending wait, whether that is the connect poll
     * or the JSON-update wait.
     */
    private HashMap cache = new HashMap<>();

    Disposable disposable = null;

    /**
     * Report flags keyed by colon-free device address for the pre-report path.
     * onPreReportDeviceStatusChange creates the entry before reportDeviceOnline reads it; no
     * method in this class removes entries.
     */
    private HashMap<String, DeviceFlags> deviceStates = new HashMap<>();

    /**
     * Delayed 2 s report timers started by onPreReportDeviceStatusChange;
     * onCanclePreReportDeviceStatusChanged disposes and clears them, but leaves the DeviceFlags of
     * those devices unchanged.
     */
    private List<Disposable> pendingReports = new ArrayList<>(); // 保存定时器

    private boolean isReady = false;

    final Runnable autoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            SIGMesh.getInstance().autoConnect();
        }
    };

    // 蓝牙未开启时弹框提示，确认后重新自动连接
    private OnPermissionListener permissionListener = new OnPermissionListener() {
        @Override
        public void onBluetoothDisable() {
            MeshLog.e("onBluetoothDisable");
            // The dialog is built on the activity stored by initBleMesh, which registers this
            // listener with SIGMesh only after storing that activity.
            CommonDialog dialog = new CommonDialog(BleMeshServiceImpl.this.activity);
            String message = PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.rationale_enable_bluetooth);
            dialog.setTitle(PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.permission_title_setting));
            dialog.setCancelText(PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.cancel));
            dialog.setConfirmText(PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.ok));
            dialog.setContentText(message);
            dialog.setDialogListener(new CommonDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    ConnectReporter.i("蓝牙授权弹出 autoConnect request");
                    // Confirm asks the SDK to auto-connect again; cancel does nothing, so the mesh
                    // stays disconnected until another trigger.
                    SIGMesh.getInstance().autoConnect();
                }

                @Override
                public void onCancel() {}
            });
            dialog.show();
        }

        @Override
        public void onBluetoothEnable() {}
    };

    /**
     * Runs the runnable synchronously on the caller's thread; the Integer argument is not read.
     */
    private static void runRunnable(Runnable runnable, Integer n) {
        runnable.run();
    }

    /**
     * Non-forced mesh config query (false), the counterpart of forceUpdateConfig's forced query;
     * onScreenStatusChange runs it on RequestScheduler through a method reference.
     */
    private void queryConfig() {
        meshDataManager.queryMeshConfig(false);
    }


    /**
     * Reports one device's online state to the page and, when it comes online, does the follow-up
     * work. For stat 1 it optionally sends the SDK init config, reports connecting 0, and when
     * isPrivateCmd is set reports Lua light flags and the private group deviceIndex over MQTT if
     * those are still unreported. The onDeviceOnlineChange event is posted for every stat.
     * onDeviceOnlineChange passes sendInitConfig and isPrivateCmd true; the status paths pass
     * sendInitConfig false.
     */
    private void handleOnlineChange(String mac, int stat, boolean sendInitConfig, boolean isPrivateCmd) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mac", mac);
            jSONObject.put("online", stat);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Init config is sent only on an online transition coming from onDeviceOnlineChange;
        // status reports call with sendInitConfig false, so a stream of status packets does not
        // resend it.
        if (stat == 1 && sendInitConfig) {
            SIGMesh.getInstance().getSyncCtrl().sendInitConfig(mac);
        }
        if(stat == 1){
            // Reports connecting 0 for this MAC through onDeviceConnectStatusChange as soon as it
            // is online.
            onDeviceConnectStatusChange(mac, 0);
            // The flags below come from the cached device info, which the MQTT success handlers of
            // reportLightScriptFlags and reportDeviceIndex update; while a flag stays false, every
            // later online event retries the report.
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
            if(isPrivateCmd){
                // 支持lua灯效，且尚未上报标志时上报
                if(deviceInfo.supportLuaLightEngine){
                    boolean hasReportedLightScriptFlags = deviceInfo.hasReportedLightScriptFlags;
                    // A second report is needed when multipoint Lua effects are supported but only
                    // the base flags were sent: hasReportedLightScriptFlags true,
                    // supportMultipointLuaEffect true and hasReportedMultipointFlags false give
                    // needsMultipointReport true, so reportLightScriptFlags runs again.
                    boolean needsMultipointReport = deviceInfo.supportMultipointLuaEffect && !deviceInfo.hasReportedMultipointFlags;
                    if(!hasReportedLightScriptFlags || needsMultipointReport){
                        MeshLog.i("设备【" + mac + "】支持lua灯效，上报lightScriptFlags, hasReportedLightScriptFlags=" + deviceInfo.hasReportedLightScriptFlags + ", supportMultipointLuaEffect=" + deviceInfo.supportMultipointLuaEffect + ", hasReportedMultipointFlags=" + deviceInfo.hasReportedMultipointFlags);
                        reportLightScriptFlags(mac, deviceInfo.deviceId);
                    }
                }
              
                DeviceInfoFileCacheInstance.DeviceInfo.PrivateGroupControlInfo privateGroupControlInfo = deviceInfo.cachePrivateGroupControlInfo;
                // Two cases. If private group control is unsupported or a deviceIndex is already
                // set, only a still-missing MQTT report of that index is sent (for V1-capable
                // devices). If it is supported with deviceIndex 0 and the cloud holds a nonzero
                // index, that index is written to the device first and the value the device
                // returns is reported.
                if (!privateGroupControlInfo.support || privateGroupControlInfo.deviceIndex != 0) {
                    if (privateGroupControlInfo.deviceSupportedV1(mac) && !deviceInfo.cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags) {
                        MeshLog.i("设备【" + mac + "】，已设置deviceIndex，但未上报mqtt，上报mqtt");
                        reportDeviceIndex(mac, deviceInfo.deviceId, deviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                    }
                } else if (privateGroupControlInfo.cloudDeviceIndex != 0) {
                    MeshLog.i("设备【" + mac + "】支持私有组控制 & 云端deviceIndex=" + deviceInfo.cachePrivateGroupControlInfo.cloudDeviceIndex + "，设置deviceIndex");
                    // setPrivateDeviceIndex addresses the device by mesh address, so the MAC is
                    // resolved against the current mesh nodes first.
                    int meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
                    SIGMesh.getInstance().setPrivateDeviceIndex(meshAddr, deviceInfo.cachePrivateGroupControlInfo.cloudDeviceIndex, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The callback result is read as the Integer index the device
                            // accepted, and that value rather than cloudDeviceIndex is what gets
                            // reported.
                            int intValue = (Integer) obj;
                            reportDeviceIndex(mac, deviceInfo.deviceId, intValue);
                        }
                        @Override
                        public void onFail(int n, String str, Object obj) {}
                    });
                }
            }
            if( MeshService.getInstance().m() != null){
                MeshService.getInstance().m().S1(mac);
            }
            // 检查DIY律动的deviceIndex是否需要重新设置
            DiyRhythmCacheInstance.getInstance().checkReSetDiyRhythmDeviceIndex(mac);
        }
        ConnectReporter.i("Constans.isDidRender:" + Constans.isDidRender + ",上报 online:" + jSONObject.toString());
        // Posted for offline as well as online transitions, with the payload {mac, online}.
        postJsCallH5ByNative("onDeviceOnlineChange",  jSONObject.toString());
    }

    private void onDeviceOnline(String mac, int stat, boolean sendInitConfig, boolean isPrivateCmd) {
        handleOnlineChange(mac,stat,sendInitConfig,isPrivateCmd);
    }

    /**
     * Carries the RSSI value produced by readRssi to its caller through onProgress2.
     */
    public interface DeviceStatusCallback {
        /**
         * 状态回调
         *
         * @param value
         */
        void onProgress2(int value);
    }

    /**
     * Reads the direct connection's RSSI and hands one value to callback, from whichever comes
     * first: the RSSI reply, a 3 s timeout, or an exception. With no controller or connection it
     * reports -9999 at once. The one-element arrays let the anonymous classes share and update the
     * value and the done flag. getDeviceStatus and onMeshOTAInfoChange therefore wait up to about
     * 3 s before continuing.
     */
    private void readRssi(final DeviceStatusCallback callback) {
        // -9999 is what the caller receives when no RSSI reply arrives in time.
        final int[] rssi = { -9999 };
        final boolean[] isCallbackCompleted = { false }; // 标记回调是否已完成
        try {
            MeshController stackController = MeshService.getInstance().m();
            if (stackController == null || stackController.G0() == null){
                MeshLog.i("readRssiWithCallback MeshController or GattConnection is null, skip readRssi");
                if (callback != null) {
                    callback.onProgress2(rssi[0]);
                }
                return;
            }
            GattConnection connection = stackController.G0();
            connection.u(String.valueOf(System.currentTimeMillis()), new GattConnection.OnRemoteRssiCallback() {
                @Override
                public void a(int value) {
                    rssi[0] = value;
                    MeshLog.i("readRssiWithCallback success, rssi: " + value);
                    // The done flag keeps a late RSSI reply from calling back a second time after
                    // the timeout has already reported.
                    if (!isCallbackCompleted[0]) {
                        isCallbackCompleted[0] = true;
                        if (callback != null) {
                            callback.onProgress2(rssi[0]);
                        }
                    }
                }
            });
            connection.n0();
            // 设置超时，避免长时间等待
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCallbackCompleted[0]) {
                        isCallbackCompleted[0] = true;
                        MeshLog.i("readRssiWithCallback timeout, continue with default rssi");
                        if (callback != null) {
                            callback.onProgress2(rssi[0]);
                        }
                    }
                }
            }, 3000L); // 3秒超时
        } catch (Exception e) {
            MeshLog.i("readRssiWithCallback exception: " + e.getMessage());
            if (!isCallbackCompleted[0] && callback != null) {
                isCallbackCompleted[0] = true;
                callback.onProgress2(rssi[0]);
            }
        }
    }

    /**
     * Logs locally, then sends an ELK entry under module LdsBleMesh with the given trace id;
     * callers pass info, success or failure as extra.
     */
    private void reportElkLog(String traceId, String message, String extra) {
        MeshLogNew.i("traceId:" + traceId + ",message:" + message);
        ElkLogBuilder.from(this).module("LdsBleMesh").traceId(traceId).message(message).extra(extra).build().report();
    }

    /**
     * Static so the OTA callbacks can call it with the activity they captured; the window flag
     * change is posted with runOnUiThread so it runs on the activity's UI thread.
     */
    public static void setKeepScreenOn(final Activity activity, final boolean isKeep) {
        MeshLog.d("setKeepScreenOn:" + isKeep);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 128 = FLAG_KEEP_SCREEN_ON
                if (isKeep) {
                    activity.getWindow().addFlags(128);
                } else {
                    activity.getWindow().clearFlags(128);
                }
            }
        });
    }

    /**
     * Builds a STATE_CHANGED intent only to ask the package manager whether this package resolves
     * a receiver for it, and unregisters bluetoothReceiver only when that check passes and the
     * receiver exists; a failing unregister is caught and printed.
     */
    private void unregisterBluetoothReceiver() {
        Intent intent = new Intent();
        intent.setAction("android.bluetooth.adapter.action.STATE_CHANGED");
        if (isReceiverInOwnPackage(intent) &&
                bluetoothReceiver != null) {
            try {
            context.unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    JSONObject lastJsonData = null;
    /**
     * Set when connectMeshNetwork finds the needed permission permanently denied, or when a
     * permission request is refused; onResume clears it and reconnects once coarse location is
     * granted.
     */
    private boolean isReconnecting = false;
    /**
     * Holds the Disposable of the addDevices pre-provisioning poll so that its onComplete can stop
     * the interval early.
     */
    Disposable autoConnectDisposable = null;
    private boolean featureEnabled = false;

    /**
     * One control command: the target MACs, the model id, the value, and whether it targets all
     * devices or goes out as a broadcast.
     *
     * macs is a raw Set that the control paths cast to Set<String>. Any non-String element fails
     * only when it is iterated.
     */
    public static class ControlDeviceRequest {
        final String callbackId;
        final Set macs;
        final int modelId;
        final Object value;
        /**
         * isAllControl is passed to SIGMesh.controlDevice on the standard path; broadcast, if set
         * on any request of a batch, switches the whole batch to one broadcast command in
         * executeControlDevice.
         */
        final boolean isAllControl;
        final boolean broadcast;

        /**
         * Package-private so only code in this package builds requests; the constructor logs the
         * MACs and value for each request.
         */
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

    /**
     * One preset-effect request built by performEffectMode and read by controlPreset. durationTime
     * is -1 and act 0 for performEffectMode, and action is also used as the action name of the
     * reply.
     */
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
     * Runs one web action by name: parses data as JSON (or with Gson for a few actions), calls the
     * matching SIGMesh or helper method, and answers through postJsBridgeCallback under
     * callbackKey, usually from the SDK callback. Many cases only print a JSONException, so
     * malformed data ends without a reply; a few answer a failure instead. Called from handleData
     * and, after a json update wait, from runAfterJsonUpdate.
     */
    private void dispatchWebAction(Activity activity, String callbackKey, String action, String data) {
        // Shared by the whole switch but set only by addDevice, when its data carries OOBData;
        // every other case leaves it null.
        byte[] OOBData = null;
        switch (action) {
            case "startScan": {
                // Removes a pending delayed autoConnect scheduled by deviceConnect before scanning
                // starts.
                cancelTimer();
                MeshScanLog.d("BleMeshServiceImpl web -> start scan");
                // startScan returns an immediate response, which is sent at once as an EventBus
                // JsBridgeCallbackEvent; devices found later are pushed as one onBroadcast event
                // per onDeviceFound call.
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
                EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, response.toString()));
                break;
            }
            case "setEffectMode":
            case "performEffectMode":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // With isBroadcastControl true the MAC list stays empty; performEffectMode
                    // then takes controlPreset's broadcast path, and setEffectMode falls back to
                    // the groupId branch.
                    boolean groupControl = jsonData.optBoolean("isBroadcastControl");
                    List<String> macAddresses = new ArrayList<>();
                    if (!groupControl) {
                        String mac = jsonData.optString("mac");
                        if (!TextUtils.isEmpty(mac)) {
                            macAddresses.add(mac);
                        }
                        // mac and macs may both be present; both are collected into the one target
                        // list.
                        JSONArray macs = jsonData.optJSONArray("macs");
                        if (macs != null && macs.length() > 0) {
                            for (int i = 0; i < macs.length(); i++) {
                                macAddresses.add(macs.getString(i));
                            }
                        }
                        // Unknown or offline MACs are removed before any command, so only nodes
                        // the SDK reports online are targeted.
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
                    // performEffectMode sends duration -1 and act 0; setEffectMode reads
                    // durationTime and sends act 1. Example: {effectId:3, durationTime:10} as
                    // setEffectMode gives (3, 10, 1), as performEffectMode (3, -1, 0).
                    int duration = -1;
                    int act = 0;
                    if (action.equals("setEffectMode")) {
                        duration = jsonData.getInt("durationTime");
                        act = 1;
                    }
                    String groupId = jsonData.optString("groupId");
                    if (action.equals("performEffectMode")) {
                        PresetRequest presetRequest = new PresetRequest(action, callbackKey, groupControl, groupId, macAddresses, effectId, duration, act);
                        List<PresetRequest> requestList = new ArrayList<>();
                        requestList.add(presetRequest);
                        controlPreset(requestList);
                    } else {
                        // One setEffectMode per remaining MAC, each answering under the same
                        // callbackKey, so the page can get several replies for one call. With no
                        // MACs but a groupId one group command is sent; with neither, nothing is
                        // sent or answered.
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
                            // 0xFF maps to status 0 and any other value to status 1, while enable
                            // carries the raw value. Example: 255 gives {status:0, enable:255}, 2
                            // gives {status:1, enable:2}.
                            int enable = (Integer) obj;
                            JSONObject o = new JSONObject();
                            try {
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
                    // shortModelId is parsed as hex, so "1A" gives 26. An empty or non-hex value
                    // throws, and the empty catch below ends the action without a reply.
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
                // These three actions are handed whole to ProductInfo, which answers them itself.
                productDataManager.handleData(activity, callbackKey, action, data);
                break;
            case "getSecurityAlarm":
            case "cancelSecurityAlarm":
            case "getWallWasherLightStatus":
            case "setSecurityAlarm":
            case "getEnergyMode":
            case "setEnergyMode":
            case "controlWallWasherLight":
                // These actions are handed whole to ProductInfo2 with the same arguments; it
                // answers them itself.
                productHelper.handleData(activity, callbackKey, action, data);
                break;
            case "test_connect_state":
                // Debug action: the current connect state is pushed as a test_connect_state event,
                // not as a reply to callbackKey.
                postJsCallH5ByNative("test_connect_state", meshDataManager.getConnectState().toString());
                break;
            case "setVoiceRhythmStopAttr":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dstMac = jsonObject.optString("mac", "");
                    String groupId = jsonObject.optString("groupId", "");
                    JSONArray itemArray = jsonObject.getJSONArray("models");
                    // mac and groupId default to empty strings; models is required, otherwise
                    // getJSONArray throws and the catch only prints it.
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
                // Synchronous: the SDK's device list is returned as is, without a BaseResp
                // wrapper.
                postJsBridgeCallback(callbackKey, SIGMesh.getInstance().devices().toString(), action);
                break;
            case "removeGroupMember":
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int groupId = jsonData.getInt("groupId");
                    JSONArray macs = new JSONArray();
                    // A single mac takes precedence over macs; with neither key an empty array is
                    // passed on.
                    if (jsonData.has("mac")) {
                        macs.put(jsonData.get("mac"));
                    } else if (jsonData.has("macs")) {
                        macs = jsonData.getJSONArray("macs");
                    }
                    reportElkLog(MeshConstants.TRACE_ID_GROUP, "removeGroupMember params:" + data, "info");
                    // The cached DIY rhythm for the group is keyed by groupId plus
                    // "performDIYRhythm", so group 12 gives "12performDIYRhythm"; it is dropped
                    // before the membership changes.
                    String key = groupId + "performDIYRhythm";
                    DiyRhythmParam cache = DiyRhythmCacheInstance.getInstance().get(key);
                    if (cache != null) {
                        DiyRhythmCacheInstance.getInstance().remove(key);
                    }
                    GroupMemberCompat groupMemberCompat = new GroupMemberCompat(meshDataManager);
                    // GroupMemberCompat answers callbackKey itself once the removal finishes.
                    groupMemberCompat.removeGroupMembers(callbackKey, groupId, macs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "batchOTA": {
                MeshOtaRequestParam meshOtaRequestParam = new MeshOtaRequestParam();
                try {
                    if (otaProgress == null) {
                        otaProgress = new OTAProgressBean();
                    }
                    MeshLog.logMeshOta("web->batchOta(meshOta) data:" + data);
                    // The screen is kept on for the transfer; onFail turns the flag off again.
                    setKeepScreenOn(activity, true);
                    meshOtaRequestParam.parse(data);
                    meshOtaRequestParam.otaCallback = new MeshOTACallback() {
                        @Override
                        public void onStop(String dstMac) {
                            // A manual stop is shown as progress -1 and answered as a user-cancel
                            // failure.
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
                            // The reply's description comes from the MeshOTAResponseJsErrorCode
                            // entry for the code, while the progress event carries the SDK's own
                            // message.
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, MeshOTAResponseJsErrorCode.fromCode(errorCode).getDescription()).toString(), action);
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
                    // A parse or start failure answers ERROR_PARAM and sends a failed
                    // app-to-distributor record holding whatever part of the request had been
                    // parsed.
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
                    // Synchronous group control: the result object from SIGMesh is the reply; a
                    // missing groupId, modelId or value answers -1 with the parse message.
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
                            // The reply carries onOff and mac, and the same result is also sent to
                            // ELK under the low-power trace id.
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
                    // Parsed with Gson straight from data; a parse failure is caught and printed,
                    // with no reply.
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
                    // The callback is constructed with callbackKey and replies through
                    // getCallbackKey(), the key stored inside it.
                    SIGMesh.getInstance().getDetectionModeParams(dstMACParameter, modeParameter, new MeshCustomcmdCallback(callbackKey) {
                        @Override
                        public void onSuccess(Object obj) {
                            if (obj instanceof DetectMode) {
                                DetectionModeDetailCacheInstance.getInstance().removeCacheHandlerMsg(5202);
                                DetectMode detectMode = (DetectMode) obj;
                                JSONObject objTmp = detectMode.toJson();
                                // A null toJson result answers a failure; otherwise the reply is
                                // success only when the returned mode equals the requested one,
                                // and a mismatch answers -1 naming both modes.
                                if (objTmp == null) {
                                    Timber.tag(logTag).i("getDetectionMode mode:" + modeParameter + ",onSuccess fail");
                                    postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(-1, "detect mode gson to json err").toString(), action);
                                } else {
                                    Timber.tag(logTag).i("getDetectionMode mode:" + modeParameter + ",onSuccess, duration:" + detectMode.duration + ",callback:" + this);
                                    if (detectMode.mode != modeParameter) {
                                        postJsBridgeCallback(getCallbackKey(), BaseResp.generatorFailResp(-1, "请求的mode:" + modeParameter + ",与响应得到的mode:" + detectMode.mode + "不一致").toString(), action);
                                    } else {
                                        postJsBridgeCallback(getCallbackKey(), BaseResp.generatorSuccessResp(objTmp).toString(), action);
                                    }
                                    NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMACParameter);
                                    if (node != null) {
                                        // Cached under mac_meshAddress_getDetectionMode, e.g.
                                        // device M at mesh address 5 gives "M_5_getDetectionMode";
                                        // this also happens when the modes differ, as long as the
                                        // node is known.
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
                    // CountDownEnable 1 means enabled; any other value, including a missing key,
                    // sends disabled.
                    boolean enable = jsonObject.optInt("CountDownEnable") == 1;
                    int type = jsonObject.optInt("CountDownType");
                    int remainTime = jsonObject.optInt("CountDown");
                    SIGMesh.getInstance().setCountDown(mac, enable, type, remainTime, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // Success is answered only for an int[] result; other result types
                            // produce no reply.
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
                    if (jsonData.has("mac")) {
                        String mac = jsonData.getString("mac");
                        MeshLogNew.v("js invoke 删除设备:" + mac);
                        // The cached device info is removed before the unbind is tried, so it is
                        // gone even when the unbind fails.
                        DeviceInfoFileCacheInstance.getInstance().remove(mac);
                        SIGMesh.getInstance().removeDevice(mac, false, new MeshUnbindCallback() {
                            @Override
                            public void onUnBindFail(int errorCode, String message) {
                                String lastDirectMac = SIGMesh.getInstance().getLastDirectMac();

                                if (mac.equals(lastDirectMac)) {
                                    MeshLogNew.v("删除 主 节点失败【未在meshjson中找到】，重置最近主节点为null");
                                    SIGMesh.getInstance().setLastDirectMac(null);
                                }

                                MeshLogNew.v("js invoke 删除设备失败【未在meshjson中找到】:" + BaseResp.generatorSuccessResp(message).toString());
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(message).toString(), action);
                            }

                            @Override
                            public void onUnBindSuccess(String cbmac, int meshAddr, boolean allSuccess) {
                                if (cbmac.equals(SIGMesh.getInstance().getLastDirectMac())) {
                                    MeshLogNew.v("删除 主 设备成功，重置最近主节点为null");
                                    SIGMesh.getInstance().setLastDirectMac(null);
                                }
                                // A successful unbind marks the mesh json for upload and returns
                                // allSuccess in the reply.
                                reportMeshJsonReport("删除设备(" + cbmac + ")成功，设置mesh needUpload为true");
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
                    // groupType defaults to "normal" when the key is absent.
                    String groupType = "normal";
                    if (jsonData.has("groupType")) {
                        groupType = jsonData.getString("groupType");
                    }
                    int groupAddr = SIGMesh.getInstance().addGroup(groupId, groupType);
                    // addGroup returns -1 when no group address can be allocated, answered as 425;
                    // flagAddGroup is cleared on both outcomes.
                    if (groupAddr != -1) {
                        MeshDataManager.flagAddGroup = false;
                        if (jsonData.has("macs")) {
                            JSONArray macs = jsonData.getJSONArray("macs");
                            boolean onlyCloudOnline = jsonData.optBoolean("onlyCloudOnline", false);
                            reportElkLog(MeshConstants.TRACE_ID_GROUP, "addGroupMember params:" + data, "info");
                            GroupMemberCompat groupMemberCompat = new GroupMemberCompat(meshDataManager);
                            // With macs the members are added and GroupMemberCompat answers;
                            // without them only the group is created and this case answers.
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
                    // -1 means no scene address is left, answered as 419.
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
                // Runs on the SDK executor because acquire can block. With an upload pending it
                // waits until getMeshData's upload completes and releases, then clears; without
                // one it clears at once. An interrupt skips the wait and clears anyway.
                SIGMesh.getInstance().executorTask(new Runnable() {
                    @Override
                    public void run() {
                        if (SharedPreferenceHelper.isNeedUpload(context)) {
                            try {
                                MeshLog.d("wait for uploading mesh json file,then clear data ,semaphore.acquire");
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
                // Debug action with no reply.
                MeshService.l().p(false, "ACTION_TEST_IDLE");
                break;
            case "getLightsRhythmStatus":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    try {
                        String dstMac = jsonObject.getString("mac");
                        // Looked up again here rather than taken from the lightsRhythmService
                        // field.
                        final LightsRhythmService lightsRhythmService = ARouter.getInstance().navigation(LightsRhythmService.class);
                        JSONObject jsonObject1 = new JSONObject();
                        if (lightsRhythmService != null) {
                            JSONArray hasRhythmDevices = lightsRhythmService.getRhythmDevices();
                            // When the service reports no active rhythm or an empty device list,
                            // an immediate reply of support 1, status 0 is posted; with no service
                            // at all nothing is posted here.
                            if (!lightsRhythmService.isRhythm() || hasRhythmDevices.length() == 0) {
                                jsonObject1.put("support", 1);
                                jsonObject1.put("status", 0);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(jsonObject1).toString(), action);
                            } else {
                                String findGroupId = null;
                                int rhythmStatus = 0;
                                // Scans BLEMesh entries: one whose mac equals dstMac gives status
                                // 1; otherwise the first entry carrying a groupId gives the SDK's
                                // per-group status for dstMac. The loop stops at either, and other
                                // protocol types are skipped.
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
                                // The immediate reply is posted only when no groupId was seen; a
                                // matching entry that also carries a groupId sets findGroupId and
                                // so suppresses it.
                                if (findGroupId == null) {
                                    jsonObject1.put("support", 1);
                                    jsonObject1.put("status", rhythmStatus);
                                    postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(jsonObject1).toString(), action);
                                }
                            }
                        }
                        final JSONObject finalJsonObject = jsonObject1;
                        MeshLogNew.v("查下律动状态 web触发调用 getLightsRhythmStatus");
                        // The device query is sent on each path and, on an int[] result, posts
                        // another reply with the device's own support and status, so the page can
                        // receive two replies for this key.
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
                                // A non-Integer result leaves mode 0 and is still answered as
                                // success.
                                mode = (Integer) obj;
                                jsonObject.put("mode", mode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            postJsBridgeCallback(getCallbackKey(), BaseResp.generatorSuccessResp(jsonObject).toString(), action);
                            NodeInfo node = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMAC);
                            if (node != null) {
                                // Cached under mac_meshAddress_getCurrentDetectionMode when the
                                // node is known.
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
                // Parsed outside a try, so a Gson failure here propagates out of
                // dispatchWebAction.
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
                    // Provisioning needs either a local mesh.json for the current house or a
                    // default net key in memory; with neither, the config is force-fetched and
                    // polled before startAddDevices runs.
                    boolean meshJsonFileExist = false;
                    final String houseId1 = SharedPreferenceHelper.getHouseId(context.getApplicationContext());
                    final String configPath = ConfigUtil.getConfigPath(context, houseId1);
                    if (!TextUtils.isEmpty(configPath)) {
                        File configFile = new File(configPath, "mesh.json");
                        meshJsonFileExist = configFile.exists();
                    }
                    final MeshInfo meshInfo = SIGMesh.getInstance().getMeshInfo();
                    boolean netKeyExist = !TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex());
                    MeshJsonReporter.logMeshJsonReport("配网前 netKeyExist:" + netKeyExist + ",meshJsonFileExist:" + meshJsonFileExist + ",houseid:" + houseId1);
                    if (!meshJsonFileExist && !netKeyExist) {
                        MeshJsonReporter.logMeshJsonReport("配网前从云端获取mesh信息,houseid:" + houseId1);
                        forceUpdateConfig();
                        // poll up to 5 times, every 2 seconds, until the mesh config fetched from the cloud is available
                        Observable.intervalRange(0L, 5L, 0L, 2000L, TimeUnit.MILLISECONDS)
                                .observeOn(Schedulers.newThread())
                                .subscribe(new Observer<Long>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        autoConnectDisposable = d;
                                    }

                                    @Override
                                    public void onNext(Long aLong) {
                                        // Ticks arrive at 0, 2, 4, 6 and 8 s. A tick that finds
                                        // mesh.json or a net key calls onComplete itself, which
                                        // disposes the interval and proceeds; after the fifth tick
                                        // without either, the interval's own completion reports
                                        // the failure.
                                        boolean meshJsonFileExist1 = new File(configPath, "mesh.json").exists();
                                        boolean netKeyEmpty1 = TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex());
                                        if (!meshJsonFileExist1 && netKeyEmpty1) {
                                            MeshJsonReporter.logMeshJsonReport("配网前，meshjson正在获取中");
                                        } else {
                                            MeshJsonReporter.logMeshJsonReport("配网前,获取meshjson以及networkkey【成功】，继续配网" +
                                                    "，meshjsonExist?" + meshJsonFileExist1 + ",netkey:" + meshInfo.getDefaultNetKeyHex());
                                            onComplete();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // An error only logs; no reply is sent from here.
                                        MeshJsonReporter.logMeshJsonReport("配网前获取meshjson以及networkkey【失败】," + "error:" + (e != null ? e.getMessage() : "") + ",houseid:" + houseId1);
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Reached from onNext on success and from the interval's
                                        // own completion, so it re-checks the file and key itself
                                        // before choosing an outcome.
                                        Disposable disposable = autoConnectDisposable;
                                        if (disposable != null && !disposable.isDisposed()) {
                                            autoConnectDisposable.dispose();
                                        }
                                        boolean meshJsonFileExist1 = new File(configPath, "mesh.json").exists();
                                        boolean netKeyEmpty1 = TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex());
                                        if (!meshJsonFileExist1 && netKeyEmpty1) {
                                            MeshJsonReporter.logMeshJsonReport("配网前获取meshjson以及networkkey【失败】" +
                                                    ",houseid:" + houseId1);
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("desc", "配网前获取meshjson以及networkkey失败");
                                                jsonObject.put("code", -1);
                                                // The failure goes straight to EventBus as a
                                                // JsBridgeCallbackEvent with desc and code -1.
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
                // Debug action that runs test(); no reply.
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
                        // Provisioning data collection for this MAC starts here and is ended in
                        // both bind callbacks.
                        ProcedureCollector.setProvisionCollectEnable(mac, true);
                        if (jsonData.has("OOBData")) {
                            OOBData = MeshUtils.t(jsonData.getString("OOBData"));
                            MeshLog.d("OOBData:" + jsonData.getString("OOBData"));
                            MeshLog.d("OOBDataBytes:" + ByteUtils.toHexString(OOBData));
                        }
                        SIGMesh.getInstance().addDevice(mac, OOBData, new MeshBindCallback() {
                            @Override
                            public void onBindSuccess(String cbMac, NetworkingDevice networkingDevice, String nativeJsonStr) {
                                // On success the new device becomes the last direct MAC, the mesh
                                // json is marked for upload, the reply carries code 200 with
                                // nodeAddress and macAddress, the device is reported online and
                                // autoConnect is requested.
                                SIGMesh.getInstance().setLastDirectMac(cbMac);
                                MeshLogNew.v("添加设备成功，将新加的设备:" + cbMac + "--> 设置为最近的直连mac设备");
                                meshDataManager.setNeedUpload(true);
                                final Map<String, Object> stringObjectMap = new HashMap<>();
                                stringObjectMap.put("code", 200);
                                stringObjectMap.put("nodeAddress", networkingDevice.nodeInfo.meshAddress);
                                stringObjectMap.put("macAddress", cbMac);
                                postJsBridgeCallback(callbackKey, BaseResp.map2Json(stringObjectMap).toString(), action);
                                onDeviceOnlineChange(cbMac, 1);
                                ConnectReporter.report("single device addSuccess, autoConnect request");
                                SIGMesh.getInstance().autoConnect();
                                ProcedureCollector.endCollectAndClear(cbMac, "");
                                ProcedureCollector.addAndReportELK(BaseResp.map2Json(stringObjectMap).toString(), "mesh", Thread.currentThread().getId(), ProcedureCollector.FUNC_MESH_PROVISION);
                            }

                            @Override
                            public void onBindFail(int code, String msg) {
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(code, msg).toString(), action);
                                // A bind failure answers the SDK code and message and reports the
                                // collected provisioning steps.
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
                                // The raw result goes under energy; a JSON failure is rethrown as
                                // RuntimeException inside the callback.
                                json.put("energy", obj);
                                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(json).toString(), action);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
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
                    // Without a playList object the command is sent with time 0, an empty list and
                    // direction 0.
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
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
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
                                // The first flag decides whether the other five keys are added;
                                // the failure reply is -1 whatever the SDK code was.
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
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "未知错误").toString(), action);
                        }
                    });
                } catch (Exception e) {
                }
                break;
            case "setTemporaryControlDuration": {
                String defaultMac = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // mac defaults to an empty string and duration to 0 when the keys are absent.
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
                    // An empty success reply is posted right after the command is issued, and the
                    // callback posts a second reply with endpoint and, when present,
                    // cycleDuration.
                    SIGMesh.getInstance().setAvailableEndpoint(macAddress, groupId, value1, value2, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            int[] data = (int[]) obj;
                            JSONObject o = new JSONObject();
                            try {
                                o.put("endpoint", data[0]);
                                // cycleDuration is added only when the device returned at least
                                // two values.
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
                    // readAll defaults to false.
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
                    if (macs != null && macs.length() > 0) {
                        // Only the first MAC of macs is used; an empty or missing array gives no
                        // reply.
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
                    // Synchronous removal; the mesh json is marked for upload, the SDK response is
                    // the reply, and flagAddGroup is cleared afterwards.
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
                    // A missing macs array leaves jsonArray null, which throws here and ends in
                    // the catch with a log line and no reply.
                    String macs[] = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        macs[i] = jsonArray.optString(i);
                    }
                    SIGMesh.getInstance().getDiyRhythmSupport(macs, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The result's toString is the reply as is; a failure answers 400 with
                            // an empty message.
                            postJsBridgeCallback(callbackKey, obj.toString(), action);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg, Object obj) {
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
                            boolean allSuccess = (Boolean) obj;
                            // allSuccess false answers -1; onFail posts nothing.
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
                    // Neither callback posts anything, so this action gets no reply.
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
                    // Starts OTA collection, keeps the screen on and records the start time in
                    // MeshDataManager.startOTATimespan, which success and failure reset to 0.
                    ProcedureCollector.startCollect(ProcedureCollector.FUNC_Mesh_OTA, 1);
                    if (otaProgress == null) {
                        otaProgress = new OTAProgressBean();
                    }
                    setKeepScreenOn(activity, true);
                    JSONObject jsonObject2 = new JSONObject(data);
                    String mac1 = jsonObject2.getString("mac");
                    String url = jsonObject2.getString("url");
                    MeshLogNew.ota("web->ota_upgrade,mac:" + mac1 + ",url:" + url);
                    MeshDataManager.startOTATimespan = System.currentTimeMillis();

                    String version = "";
                    // The currently cached version, if any, is recorded with the OTA reporter task
                    // and logged on success.
                    DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac1);
                    if (deviceInfo != null) {
                        DeviceInfoFileCacheInstance.DeviceInfo.VersionInfo cacheVersion = deviceInfo.cacheVersion;
                        if (cacheVersion != null) {
                            version = cacheVersion.version;
                        }
                    }
                    OtaReporterTaskManager.getInstance().addTask(mac1, mac1, version, "", "url:" + url, MeshConstants.EVENT_OTA);
                    final String finalVersion = version;
                    SIGMesh.getInstance().OTAUpgrade(url, mac1, new MeshOTACallback() {
                        @Override
                        public void onProgress(int progress, String mac, int remainMiniutes) {
                            otaProgress.progress = progress;
                            otaProgress.desc = "";
                            otaProgress.mac = mac;
                            // Stage 4 means in progress; success sets 5 and failure 6, the same
                            // values onMeshOTAProgress derives from progress.
                            otaProgress.stage = 4;
                            otaProgress.countdown = remainMiniutes;
                            postJsCallH5ByNative("onOTAProgressChange", otaProgress.parseJsonStr());
                        }

                        @Override
                        public void onSuccess(String mac1) {
                            OtaReporterTaskManager.getInstance().finishTask(OtaTask.OtaResultCode.CODE_SUCCESS, "", mac1);
                            MeshDataManager.otaSuccessList.add(mac1);
                            MeshLogNew.ota("native->web ota success mac:" + mac1);
                            MeshDataManager.startOTATimespan = 0L;
                            setKeepScreenOn(activity, false);
                            MeshLog.i("设备:" + mac1 + " ota成功，清除本地缓存的版本号,先前版本号:" + finalVersion);
                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac1);
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfoFileCacheInstance.DeviceInfo();
                            }
                            DeviceInfoFileCacheInstance.DeviceInfo.VersionInfo cacheVersion = deviceInfo.cacheVersion;
                            // The cached version is blanked on success so the pre-upgrade version
                            // is not kept in the device cache.
                            cacheVersion.version = "";
                            cacheVersion.desc = "ota升级成功,清除缓存版本号";
                            DeviceInfoFileCacheInstance.getInstance().put(mac1, deviceInfo);
                            otaProgress.progress = 100;
                            otaProgress.desc = "";
                            otaProgress.mac = mac1;
                            otaProgress.stage = 5;
                            postJsCallH5ByNative("onOTAProgressChange", otaProgress.parseJsonStr());
                            // The final result is pushed with callbackKey used as the event name
                            // through postJsCallH5ByNative, not through postJsBridgeCallback.
                            postJsCallH5ByNative(callbackKey, BaseResp.generatorSuccessResp().toString());
                            String funtionKey = ProcedureCollector.FUNC_Mesh_OTA;
                            ProcedureCollector.endCollectAndClear(funtionKey);
                            ProcedureCollector.addAndReportELK(otaProgress.parseJsonStr(), "mesh", Thread.currentThread().getId(), funtionKey);
                        }

                        @Override
                        public void onFail(int errorCode, String msg, String mac) {
                            OtaTask.OtaResultCode otaResultCode = OtaTask.OtaResultCode.CODE_FAIL_DOWNLOAD;
                            // 418 maps to a disconnect result, 423 to a connect failure, and -1,
                            // 422 and any other code to a download failure.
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
                    // Passed as (action, callbackKey) into parameters named jsBridgetCallbackId
                    // and actionId; removeDeviceFromGroups hands them to postJsBridgeCallback in
                    // swapped order, so the reply still reaches callbackKey.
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
                    JSONArray endpointJsonArray = jsonData.getJSONArray("controlList");
                    // Per-MAC path: every MAC gets the same endpoint list and its own reply. The
                    // group path runs only when macs is missing and groupId is nonzero.
                    // endpointSize defaults to 1.
                    if (macs != null && endpointJsonArray != null) {
                        for (int i = 0; i < macs.length(); i++) {
                            String mac = macs.optString(i);
                            List<EndPointAttributeValue> list = new ArrayList<>();
                            for (int t = 0; t < endpointJsonArray.length(); t++) {
                                JSONObject jsonObject1 = endpointJsonArray.optJSONObject(t);
                                if (jsonObject1 != null) {
                                    EndPointAttributeValue endPointAttributeValue = new EndPointAttributeValue();
                                    endPointAttributeValue.endpointSize = jsonObject1.optInt("endpointSize", 1);
                                    endPointAttributeValue.endpoint = jsonObject1.optInt("endpoint");
                                    endPointAttributeValue.type = jsonObject1.optInt("type");
                                    JSONObject attribute = jsonObject1.optJSONObject("attributes");
                                    // An entry without attributes throws here, and the outer catch
                                    // answers -1 with the exception message.
                                    endPointAttributeValue.onOff = attribute.optInt("OnOff");
                                    endPointAttributeValue.dimming = attribute.optInt("Dimming");
                                    endPointAttributeValue.cct = attribute.optInt("CCT");
                                    endPointAttributeValue.hslHue = attribute.optInt("HSLHue");
                                    endPointAttributeValue.hslSaturation = attribute.optInt("HSLSaturation");
                                    endPointAttributeValue.hslLightnesss = attribute.optInt("HSLLightness");
                                    list.add(endPointAttributeValue);
                                }
                            }
                            // controlDevicePoint takes the mesh address, so the MAC is resolved
                            // against the current nodes.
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
                            // The group form sends modelId -1 together with the endpoint list.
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
                // Marks the start for TimeRecorder; the Gson parse below is outside a try, so
                // malformed data propagates.
                TimeRecorder.mark("jsbridgeSetSmart");
                RoutineRule routineRule = new Gson().fromJson(data, RoutineRule.class);
                reportElkLog(MeshConstants.TRACE_ID_SMART, "setSmartRule mac:" + routineRule.mac + ",smartId:" + routineRule.smartId + ",params:" + data, "info");
                SIGMesh.getInstance().setSmartRule(routineRule, new MeshCustomcmdCallback() {
                    @Override
                    public void onSuccess(Object obj) {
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
                    // DIY rhythm state is cleared before data is parsed, so even malformed input
                    // resets these flags; the light show stop and the reply need a parsable
                    // object.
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
                    // Focus is set and answered before the offline check; the follow-up property
                    // query only logs its outcome.
                    MeshLog.i("web->setDeviceFocus 进入设备焦点:" + focusMac);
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
                    // Parsed only to reject malformed data, which ends in the catch without a
                    // reply.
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
                    // autoConnect follows the first update that returns true while
                    // autoConnectStarted is false, so later updates do not restart the connection.
                    if (meshDataManager.update(callbackKey, houseId1, false) && !autoConnectStarted) {
                        autoConnectStarted = true;
                        ConnectReporter.report("web->updateMeshData autoConnect request");
                        SIGMesh.getInstance().autoConnect();
                    }
                } catch (Exception e) {
                    // On failure two messages go to the same key: a plain text one through
                    // postJsBridgeCallback and a BaseResp failure through EventBus.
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
                    // A wait started by runWhenMeshConnected or runAfterJsonUpdate for this key is
                    // disposed so it cannot dispatch the same call again.
                    if (cache.get(callbackKey) != null && !((Disposable) cache.get(callbackKey)).isDisposed()) {
                        ((Disposable) cache.get(callbackKey)).dispose();
                    }
                    JSONObject jsonData = new JSONObject(data);
                    Set<String> macs = new HashSet<>();
                    // mac takes precedence over macs; a Set removes duplicates, so macs [A, A, B]
                    // gives two targets.
                    if (jsonData.has("mac")) {
                        macs.add(jsonData.getString("mac"));
                    } else if (jsonData.has("macs")) {
                        JSONArray array = jsonData.getJSONArray("macs");
                        for (int i = 0; i < array.length(); i++) {
                            String str1 = array.getString(i);
                            macs.add(str1);
                        }
                    }
                    Iterator<String> iterator = macs.iterator();
                    while (iterator.hasNext()) {
                        String dstMac = iterator.next();
                        NodeInfo dstNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, dstMac);
                        // Unknown or offline MACs are dropped. When none remain,
                        // executeControlDevice finds nothing to send on its standard path and no
                        // reply is posted.
                        if (dstNode == null || !dstNode.isOnline()) {
                            MeshLog.i("control 设备:" + dstMac + ",不在线，从控制列表中移除");
                            iterator.remove();
                        }
                    }
                    int modelId = jsonData.getInt("modelId");
                    final Object value = jsonData.opt("value");
                    MeshLog.i("controlDevice1 value=" + value + ",instance of string:" + (value instanceof String) + ",instance of object:" + (value instanceof Object));
                    // A missing value comes back as null from opt, and JSON null has toString
                    // "null"; both are answered as a -1 failure before any command.
                    if (value == null || "null".equals(value.toString())) {
                        MeshLog.i("出错拉，controlDevice value给null...");
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, "出错拉,value给null...").toString(), action);
                        return;
                    }
                    boolean isAllControl = jsonData.optBoolean("isAllControl", false);
                    boolean isBroadcastControl = jsonData.optBoolean("isBroadcastControl", false);
                    MeshLog.i("web->controlDevice macs:" + macs + ",modelId:" + LDSModel.LdsModelName.modelName(modelId) + ",value:" + value + ",thread:" + Thread.currentThread().getName());
                    // executeControlDevice takes a list, so the single request is wrapped in a list of
                    // one.
                    final ControlDeviceRequest request = new ControlDeviceRequest(callbackKey, macs, modelId, value, isAllControl, isBroadcastControl);
                    List<ControlDeviceRequest> controlDeviceRequestList = new ArrayList<>();
                    controlDeviceRequestList.add(request);
                    executeControlDevice(controlDeviceRequestList);
                } catch (Exception e) {
                    MeshLog.e("ACTION_CONTROL_DEVICE process exception:" + e.getMessage());
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                }
                break;
            case "removeDeviceFocus":
            // The name with a trailing space is accepted as the same action.
            case "removeDeviceFocus ":
                MeshLog.i("web->removeDeviceFocus 取消设备焦点");
                MeshDataManager.setCurrentDeviceFocusMeshAddress("");
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp("").toString(), action);
                break;
            case "getGroups":
                postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(SIGMesh.getInstance().groups()).toString(), action);
                break;
            case "connectMeshNetwork":
                // isReconnecting records a permanent denial so onResume can retry once permission
                // is back; without the bleMeshConnect permission the call is answered 401.
                isReconnecting = BleCompat.neededPermissionPermanentlyDenied(activity);
                String str = "收到js->invoke connectMeshNetwork，连接至mesh网络请求调用";
                ElkStrayReporter.report(str);
                if (!SIGMesh.getInstance().checkPermission("bleMeshConnect")) {
                    postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(401, BaseResp.DESC_NO_PERMISSION).toString(), action);
                    return;
                }
                autoConnectStarted = true;
                if (SIGMesh.getInstance().hasConnected()) {
                    // Already connected: the page gets a network-status 1 event before the success
                    // reply. Already in auto-connect mode: answered success without starting
                    // another connect.
                    onNetworkStatusChange(1);
                } else {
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
                    // The RSSI read finishes first, up to about 3 s, and its value is included in
                    // every status reply built from it.
                    readRssi(new DeviceStatusCallback() {
                        @Override
                        public void onProgress2(int value) {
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
                                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1, e.getMessage()).toString(), action);
                            }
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
            case "getBattery":
                try {
                    String batteryMac = new JSONObject(data).optString("mac", "");
                    MeshLog.i("web->getBattery mac:" + batteryMac);
                    SIGMesh.getInstance().getBattery(batteryMac, new MeshSimpleCmdCallback(batteryMac) {
                        @Override
                        public void onSuccess(Object obj) {
                            // Only a BatteryBean result is answered; other result types produce no
                            // reply.
                            if (obj instanceof DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean) {
                                DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean batteryBean = (DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean) obj;
                                int battery = batteryBean.battery;
                                int chargeState = batteryBean.chargeState;
                                int acState = batteryBean.acState;
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("battery", battery);
                                    // chargeState -1 is left out of the reply; battery, acState,
                                    // mac, desc and the cache time are included.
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
                // Fetches the cloud device list for the stored house and returns whatever the HTTP
                // callback yields as a success reply.
                new LDSDeviceApi().getCloudDevices(houseId, new OnHttpCallback() {
                    @Override
                    public void onResult(Object result) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(result).toString(), action);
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
                    // Both time conversions are applied to the parsed DetectMode before it is
                    // sent.
                    detectMode.convertTimespan();
                    detectMode.convertEcoTimeSpan();
                    // The callback keeps callbackKey and replies through getCallbackKey().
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
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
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
                    if (jsonData.has("mac")) {
                        macs.put(jsonData.get("mac"));
                    } else if (jsonData.has("macs")) {
                        macs = jsonData.getJSONArray("macs");
                    }
                    reportElkLog(MeshConstants.TRACE_ID_GROUP, "addGroupMember params:" + data, "info");
                    String key = groupId + "performDIYRhythm";
                    // Same group-keyed DIY rhythm cache drop as in removeGroupMember, e.g. group
                    // 12 gives "12performDIYRhythm".
                    DiyRhythmParam cache = DiyRhythmCacheInstance.getInstance().get(key);
                    if (cache != null) {
                        DiyRhythmCacheInstance.getInstance().remove(key);
                    }
                    GroupMemberCompat groupMemberCompat = new GroupMemberCompat(meshDataManager);
                    // This overload takes callbackKey first, unlike the one addGroup calls.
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
                    // fading is optional and defaults to 0 as the target time.
                    if (jsonData.has("fading")) {
                        targetTimestamp = jsonData.getInt("fading");
                    }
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
                                // The int[] is read as enable, type and remaining time in that
                                // order; a shorter array throws and is answered -1.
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
                            // A JSONObject result is passed through; a MultiPropertyData becomes
                            // {mac, version, desc} plus protocolVersion when the cache holds a
                            // nonzero one; any other type is logged and not answered.
                            if (obj instanceof JSONObject) {
                                json = (JSONObject) obj;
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
                            // Failures are answered with code -1 whatever errorCode the SDK gave;
                            // success reports allSuccess.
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
                            // EffectModeConfig is serialised with Gson and re-read as a JSONObject
                            // so it can be wrapped in BaseResp.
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
                    if (jsonObject.has("action")) {
                        ruleAction = new ArrayList<>();
                        // Rules come from action keys: OnOff uses 0x1000, Dimming 0x1300, CCT
                        // 0x1303, else HSL 0x1307 from hue, saturation and lightness. CCT wins
                        // over HSL, so {OnOff:1, CCT:40, HSLHue:10} yields OnOff and CCT rules.
                        // Without action the list stays null.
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
                    // An unknown MAC is answered 418 before any mesh command is sent.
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
                    return;
                }
                // The stamp is updated before the work, so a repeated call inside the window
                // returns with no reply.
                lastActionTime = System.currentTimeMillis();
                String newHouse = SharedPreferenceHelper.getHouseId(context.getApplicationContext());
                String oldHouse = SharedPreferenceHelper.getLastHouseId(context);
                MeshLog.d("getMeshData,houseId:" + newHouse + ",lastHouseId:" + oldHouse);
                // When the mesh json still needs upload and the house changed, the old house's
                // config is uploaded first; the version reply and the release of a waiting
                // clearMeshData happen in onComplete, whatever the upload outcome.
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
                            SharedPreferenceHelper.setLastHouseId(context, "");
                            postMeshVersion(callbackKey, action);
                            // Releases only when clearMeshData is blocked in acquire, so no spare
                            // permit builds up.
                            if (commandSemaphore != null && commandSemaphore.hasQueuedThreads()) {
                                MeshLog.e("semaphore.release");
                                commandSemaphore.release();
                            }
                        }
                    });
                    break;
                }
                postMeshVersion(callbackKey, action);
                return;
            }
            case "stopScan": {
                // Scanning is not stopped while the controller is binding or provisioning; that
                // case is answered with code -1.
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
                // After the stop, deviceConnect schedules autoConnect 200 ms later on the main
                // handler.
                deviceConnect();
                postJsBridgeCallback(callbackKey, response.toString(), action);
                break;
            }
            case "performLuaEffect":
                try {
                    // Lua effects need the directly connected node to support extended broadcast;
                    // otherwise the call is answered 500.
                    if (!LDSMeshUtil.checkDirectNodeSupportMeshExtendBC()) {
                        postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(500, "直连设备不支持扩展广播，无法指令lua灯效").toString(), action);
                        return;
                    }
                    long start = System.currentTimeMillis();
                    LuaEffectHelper instance = LuaEffectHelper.getInstance();
                    JSONObject jsonObject = new JSONObject(data);
                    LuaEffectService luaEffectService = ARouter.getInstance().navigation(LuaEffectService.class);
                    Timber.tag(logTag).i("luaEffectService Arouter:" + luaEffectService);
                    if (luaEffectService == null) {
                        reportELK("lua module 集成失败", "LuaEffectServiceCreate");
                        // When ARouter has no LuaEffectService, the compat factory is tried and
                        // the missing integration is reported to ELK.
                        luaEffectService = LuaEffectServiceCreateCompat.getLuaEffectService();
                    }
                    if (luaEffectService != null) {
                        JSONObject luaParam = luaEffectService.convertParamToLuaEngineParam(jsonObject);
                        if (luaParam != null) {
                            LuaEffectParamWrapper wrapper = new LuaEffectParamWrapper(luaParam);
                            wrapper.parseOtherParam(jsonObject);
                            instance.stop(true);
                            // The running effect is stopped and the calling thread sleeps 500 ms
                            // before the new session starts; the reply carries the new session id.
                            Thread.sleep(500L);
                            int sessionId = instance.start(start, wrapper, data);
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
                            postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(errorCode, errorMsg).toString(), action);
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
                            if (obj instanceof int[]) {
                                int[] data = (int[]) obj;
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("action", data[0]);
                                    o.put("groupAddr", data[1]);
                                    // The second value is a group address, mapped back to its
                                    // groupId; an unknown address gives an empty groupId.
                                    GroupInfo groupInfo = LDSMeshUtil.findGroupByAddress(SIGMesh.getInstance().getMeshInfo().groups, data[1]);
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
                // Stops the upload timer before disconnecting; onHouseChange starts it again.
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
                            // Only an Integer result is answered.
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
            // Unknown actions are ignored with no reply.
            default:
                break;
        }
    }

    private HashMap dataMap = new HashMap();

    private List dataList = new ArrayList();

    JSONObject cachedJson = null;

    private long lastTime = 0L;

    /**
     * Runs runnable once after delay ms on RequestScheduler.SCHEDULER; disposing the returned
     * Disposable before then cancels it.
     */
    private Disposable runEvent(long delay, final Runnable runnable) {
        return Observable.just(1).delay(delay, TimeUnit.MILLISECONDS).subscribeOn(RequestScheduler.SCHEDULER)
                .subscribe(integer -> runnable.run());
    }

    /**
     * Builds getDeviceStatus replies with the RSSI from readRssi. multipointDevices takes
     * precedence: one getDevicePoint per MAC, each answered separately with its endpoints tagged
     * with mac, online 1 and rssi. Otherwise devices, or an empty list meaning all devices, go to
     * getDeviceStatus with rssi added, and listed nodes with zero colour values get HSL or CTL
     * queries afterwards.
     */
    private void executeGetDeviceStatus(final JSONObject json, final String callbackKey, final String action,
            final int rssi) {
        try {
            List<String> macs = new ArrayList<>();
            if (json.has("multipointDevices")) {
                JSONArray array2 = json.getJSONArray("multipointDevices");
                for (int i = 0; i < array2.length(); i++) {
                    final String mac = array2.getString(i);
                    SIGMesh.getInstance().getDevicePoint(mac, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            JSONArray deviceArray = new JSONArray();
                            // A non-List result is answered with an empty array.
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
                    // An empty list asks the SDK for every device; macs stays empty, so the
                    // HSL/CTL queries below are skipped.
                    JSONObject deviceStatus = SIGMesh.getInstance().getDeviceStatus(new ArrayList<String>(), rssi);
                    try {
                        deviceStatus.put("rssi", rssi);
                    } catch (Exception e) {
                        MeshLog.i("executeGetDeviceStatus add rssi to resp exception: " + e.getMessage());
                    }
                    postJsBridgeCallback(callbackKey, deviceStatus.toString(), action);

                }
                for (int i = 0; i < macs.size(); i++) {
                    NodeInfo meshNode = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, macs.get(i));
                    if (meshNode != null) {
                        // Zero hue or saturation triggers queryHsl and zero temperature queryCtl;
                        // both can be sent for one node.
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

    /**
     * Answers with meshDataManager.getVersion wrapped in a BaseResp success.
     */
    private void postMeshVersion(String callbackKey, String action) {
        postJsBridgeCallback(callbackKey, BaseResp.generatorSuccessResp(meshDataManager.getVersion()).toString(),
                action);

    }


    /**
     * Returns true when the action has to wait for the mesh and is taken over here. For an action
     * in pendingMacs while disconnected, one 500 ms interval of 10 ticks (0 to 4.5 s) starts per
     * callback key, and each tick re-enters handleData. A tick that finds the mesh connected
     * disposes the interval and gets false, so handleData dispatches. After the tenth tick, still
     * disconnected, the control task is finished as not connected and -1 is answered.
     */
    private boolean runWhenMeshConnected(Activity activity1, String callbackKey, String action, String data) {
        // Cancels the key's poll once the mesh is up; the cache entry stays, and an already
        // disposed entry is skipped.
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
                        // Stored before the first tick at 0 ms, so that tick's re-entry finds the
                        // key and returns true instead of starting a second interval.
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
                        // Re-enters handleData, which disposes this interval and dispatches once
                        // the mesh is up.
                        handleData(activity1, callbackKey, action, data);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Waits for meshDataManager.isUpdateing to clear, then dispatches the action on the main
     * thread. The check loops on an io thread, logging each pass, and a 15 s timeout answers -1
     * instead. An earlier wait stored for the same key is disposed first.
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
                do {
                    MeshLogNew.e("meshjson正在更新，继续轮训等待:" + action);
                }
                while (meshDataManager.isUpdateing);

                emitter.onNext(true);
                emitter.onComplete();
            }

        }).timeout(15, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored per key so a repeated call, or controlDevice, can dispose this wait.
                cache.put(callbackKey, disposable);
            }

            @Override
            public void onNext(Boolean isChangeFinish) {
                if (isChangeFinish) {
                    dispatchWebAction(activity1, callbackKey, action, data);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Timber.tag("SIGMesh").d("RX==>handleData " + action + " callback is updating return!!!!==>%s", callbackKey);
                postJsBridgeCallback(callbackKey, BaseResp.generatorFailResp(-1,
                        "mesh json is updating when " + action + ",ignore any operation").toString(), action);
            }

            @Override
            public void onComplete() {
                // Completion removes the key, so a later call with it starts fresh.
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
        // True when the package manager lists a receiver for intent whose resolvePackageName
        // equals this package; any exception counts as false.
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
     * Publishes the device's bleMeshDeviceIndex to the agentSetDevAttrNotif MQTT topic for devId
     * with onlyPubAck set. Success sets hasReportedDeviceIndexFlags in the cached device info,
     * which stops handleOnlineChange from reporting again; failure only logs, so the next online
     * event retries. Without an MQTT service nothing is sent.
     */
    public void reportDeviceIndex(final String mac, String devId, int deviceIndex) {
        LDSBaseMqttService mqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
        if (mqttService != null) {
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
                            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
                            deviceInfo.cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags = true;
                            DeviceInfoFileCacheInstance.getInstance().put(mac, deviceInfo);
                            reportELK("[" + mac + "]mqtt 上报deviceIndex成功,属性:" + String.valueOf(message) + ",devid:" + devId,MeshConstants.EVENT_POST_DEVICE_INDEX_FLAG);

                        }
                    });

        }
    }

    /**
     * Publishes the device's lightScriptFlags attribute in the same way as reportDeviceIndex. On
     * success hasReportedLightScriptFlags is set, plus hasReportedMultipointFlags when the device
     * supports multipoint effects, which ends the retries from handleOnlineChange.
     */
    public void reportLightScriptFlags(final String mac, String devId) {

        LDSBaseMqttService mqttService = (LDSBaseMqttService) ARouter.getInstance().navigation(LDSBaseMqttService.class);
        if (mqttService != null) {
            // Fixed flag string; a two-character suffix is appended, 02 with multipoint Lua
            // support and 00 without.
            String lightScriptFlags = "0003140601FFFF000000";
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
                            if (deviceInfo.supportMultipointLuaEffect) {
                                deviceInfo.hasReportedMultipointFlags = true;
                            }
                            DeviceInfoFileCacheInstance.getInstance().put(mac, deviceInfo);
                            reportELK("[" + mac + "]mqtt 上报lightScriptFlags成功,属性:" + String.valueOf(message) + ",devid:" + devId, MeshConstants.EVENT_POST_LIGHT_SCRIPT_FLAG);


                        }
                    });

        }
    }

    /**
     * Non-empty while a delayed-rhythm reference is set; setDelayRhythmRef sets it and
     * clearDelayRhythmRef empties it, and transferRhythm and setRhythmEnable with enable 1 are
     * skipped while it is non-empty.
     */
    private String delayRhythmRef;

    @Override
    public void init(Context context) {
        timber.log.Timber.tag("BCDE")
                .i("blemesh init");
        this.context = context;
        productHelper = new ProductInfo2();
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        timber.log.Timber.tag("BCDE")
                .i("blemesh init success");
    }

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
            String packServerEvn = SharePreferenceUtils.getPrefString(activity, "PACK_SERVER_ENV", "prod");
            // An SDK init failure is caught and logged, so the receiver and callbacks below are
            // still registered.
            SIGMesh.getInstance().enableLog(!"prod".equals(packServerEvn)).initSDK(activity.getApplicationContext());
            meshDataManager.cleanInvalidNode();
        } catch (Exception ex) {
            ex.printStackTrace();
            MeshLog.e("111222 出异常了initBleMesh:" + ex.getMessage());
        }

        bluetoothReceiver = new BluetoothChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReceiverUtils.registerReceiverCompat(activity, bluetoothReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // From here on the SDK delivers its events to the MeshGlobalCallback overrides of this
        // class.
        SIGMesh.getInstance().setGlobalCallback(this);
        SIGMesh.getInstance().setOnPermissionListener(permissionListener);
        ConnectReporter.i("app->" + " 启动(" + activity.getClass().getSimpleName() + ") initBleMesh" + " autoConnect request");
        SIGMesh.getInstance().autoConnect();
    }

    /**
     * The runnable that deviceConnect schedules and cancelTimer removes.
     */
    final Runnable autoConnectTask = new Runnable() {
        @Override
        public void run() {
            SIGMesh.getInstance().autoConnect();
        }
    };

    /**
     * reported is set by reportDeviceOnline once a device's online state has been pushed after
     * render.
     *
     * Per-device state for onPreReportDeviceStatusChange, kept in deviceStates.
     */
    public static class DeviceFlags {
        public boolean reported; // 当前是否已上报
        public boolean pending;  // 是否已经启动过定时器
    }

    /**
     * Precondition: deviceStates must already hold an entry for mac, because deviceStates.get(mac) is
     * dereferenced without a check. Before the webview has rendered, the call is only logged and
     * reported stays false, so a later call after render can still report.
     */
    public void reportDeviceOnline(String mac, int onOff, int brightness) {
        if (!Constans.isDidRender) {
            ElkStrayReporter.report("先上报mesh设备上线:" + mac + " but webview还未挂载完成 ,isDidUnhandler:" + Constans.isDidUnhandler);
        } else {
            if (deviceStates.get(mac).reported) {
                return;
            }
            deviceStates.get(mac).reported = true;
            // Sets on/off and brightness on the matching node before posting, so node state and
            // the page agree.
            List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
            for (NodeInfo elem : nodes) {
                if (mac.equals(elem.macAddress)) {
                    ElkStrayReporter.report("先上报mesh设备:" + mac + "上线,同时Onoff赋值:" + onOff);
                    elem.setOnOff(onOff);
                    elem.lum = brightness;
                }
            }
            // 4096 is 0x1000, which addSceneRule pairs with OnOff, and 4864 is 0x1300, paired with
            // Dimming; both pass through the screen check in onDeviceStatusChange.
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
        // The same fields as an ElkLogBuilder entry (tag, level, event, message) plus the page
        // and importance; ElkLogBuilder.ElkLog does not hand out its JSON.
        JSONObject body = new JSONObject();
        try {
            // A Class category gives its simple name, anything else String.valueOf:
            // BleMeshServiceImpl.class gives "BleMeshServiceImpl", null gives "null".
            body.put("tag", categoryFlag instanceof Class ? ((Class<?>) categoryFlag).getSimpleName() : String.valueOf(categoryFlag));
            body.put("module", "BleMesh");
            body.put("pageName", pageName);
            body.put("level", levelName);
            body.put("event", eventName);
            body.put("message", eventDesc);
            body.put("important", important);
            body.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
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
        if (runWhenMeshConnected(activity, jsBridgeCallbackId, webComplierMethodName, actionId)) {
            return;
        }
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
        // Requests a reconnect through AutoConnectParameters passed to the SDK service instead of
        // SIGMesh.autoConnect.
        ConnectReporter.i("离开后台超过3分钟回来, autoConnect request");
        AutoConnectParameters autoConnectParameters = new AutoConnectParameters();
        autoConnectParameters.c = true;
        MeshService.l().a(autoConnectParameters);
    }

    /**
     * Removes mac from each listed group and posts one combined reply once the responses count
     * reaches the group count. As called, actionId holds the callback key and jsBridgetCallbackId
     * the action. Example: groups [3, 7] where 7 fails gives a success reply holding a 200 entry
     * for 3 and a 400 entry for 7. An empty array starts nothing and posts no reply.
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
                            // The callback that completes the count posts the reply, marks the
                            // mesh json for upload and calls editGroup for its own groupId, and
                            // the reporter gets that group's type.
                            if (responses.length() == taskNum) {
                                long time = System.currentTimeMillis() - startTime;
                                JSONObject resp = BaseResp.generatorSuccessResp(responses);
                                postJsBridgeCallback(actionId, resp.toString(), jsBridgetCallbackId);
                                reportMeshJsonReport("removeGroup onFail:" + resp.toString());
                                meshDataManager.setNeedUpload(true);
                                GroupReporter.reportRemoveFromGroups(responses, mac, finalGroupType, time);
                                MeshDataManager.flagAddGroup = false;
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
     * Sends one preset effect to a group or a single MAC; desc labels the reply as single or group
     * control by whether group is empty. Called with (callbackId, action), which reach
     * postJsBridgeCallback in that same order.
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
                    // A JSONObject result is used as the reply itself; any other result gets a
                    // plain success.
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
     * Starts provisioning collection and runs AddDevicesStrategy with this service; as called,
     * actionId is the callback key and jsMessageId the action. A parse failure is swallowed, so no
     * reply is sent.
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
        // Full online handling: init config is sent and the private flag and index checks run.
        onDeviceOnline(mac, keepAlive, true, true);
    }

    @Override
    public void onDeviceStatusChange(String mac, int type, Object elem) {
        // isAllControl is true here, so status reports through this overload also run the private
        // checks in handleOnlineChange.
        onDeviceStatusChange(mac, type, elem, true);
    }

    @Override
    public void onDidRender() {
        // After render, autoConnect is requested only when Bluetooth is off; with Bluetooth on
        // nothing happens here.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ConnectReporter.i("onDidRender 蓝牙未打开 autoConnect request");
            SIGMesh.getInstance().autoConnect();
        }
    }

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
        pendingReports.clear();
        List<AutoConnectDevicesManager.AutoConnectDevice> dvs =
                (List<AutoConnectDevicesManager.AutoConnectDevice>) AutoConnectDevicesManager.getInstance().devices;
        for (Object o : dvs) {
            AutoConnectDevicesManager.AutoConnectDevice autoConnectDevice = (AutoConnectDevicesManager.AutoConnectDevice) o;
            String mac = autoConnectDevice.getDevice().getAddress().replace(":", "");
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

    @Override
    public void onConnectProgressEvent(String mac, boolean isWeakRssi, boolean hasFindDevice, int connectStatus) {
        // Dropped while Bluetooth is off.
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

    @Override
    public void deviceConnect() {
        MeshLog.e("deviceConnect()");
        if (handler != null) {
            handler.removeCallbacks(autoConnectTask);
            handler.postDelayed(autoConnectTask, 200);
        }
    }

    @Override
    public void cancelTimer() {
        MeshLog.e("cancelTimer()");
        if (handler != null) {
            handler.removeCallbacks(autoConnectTask);
        }
    }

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

    @Subscribe
    public void onBackAndFrontEventChange(BackAndFrontChangeEvent event) {
        MeshLog.i("前后台切换 isFront:" + event.isFrontFlag);
        if (appScreenManager != null) {
            appScreenManager.setHoldScreen(event.isFrontFlag);
        }
    }

    private String savedValue;
    private Set itemSet = new HashSet<>();
    private HashMap itemMap = new HashMap<>();
    private boolean stateFlag = false;





    @Override
    public void onHeartBeat(int addr, int onOff, boolean goingToSleep) {

        NodeInfo nodeInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, addr);
        if (nodeInfo != null) {
            MeshLog.d("property_heart_beat 收到 protocol3 心跳包协议 ："+ nodeInfo.macAddress+",addr:"+addr+",onOff:"+onOff+",goingToSleep:"+goingToSleep);

            if (goingToSleep) {
                MeshLog.d(nodeInfo.macAddress+"property_heart_beat 进入低电量休眠，3s后上报设备离线");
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
     * 登录或切换家时调用，1.5s内重复调用会被忽略
     */
    @Override
    public void onHouseChange(String houseId, boolean isFirstLogin) {
        if (System.currentTimeMillis() - lastHouseChangeTime < 1500) {
            MeshLogNew.meshJsonLog("1.5s内又调用，切换家,忽略");
            return;
        }
        MeshLogNew.meshJsonLog(isFirstLogin?"app首次登录":"app非首次登录");
        // The upload timer starts before the timestamp is stored, and only for calls that pass the
        // 1.5 s check.
        meshDataManager.startUpTimer();

        lastHouseChangeTime = System.currentTimeMillis();


        String lastHouseId = SharedPreferenceHelper.getLastHouseId(context);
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
                    // The SDK service is told to idle, given whether the mesh was connected,
                    // before the config reload.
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

            // With no net key after reload the config is force-fetched; otherwise the current
            // house's network info is posted to the cloud.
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





        MatterService matterService = (MatterService) ARouter.getInstance().navigation(MatterService.class);
        if (matterService != null) {
            matterService.onHouseChange(SharedPreferenceHelper.getHouseId(context), SharedPreferenceHelper.getLastHouseId(context));
        }

    }



    @Override
    public void onIlluminationStateChange(int index, int state) {
        JSONObject jsonObject = new JSONObject();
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
        NodeInfo deviceInfo = LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, index);
        try {
            jsonObject.put("mac", deviceInfo.macAddress);
            jsonObject.put("battery", battery);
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
        readRssi(
                new DeviceStatusCallback() {
                    @Override
                    public void onProgress2(int rssi) {
                        postMeshOtaInfo(macAddress, firmwareVersion, state, rssi);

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
                otaProgressBean.stage = progress == 100 ? 5 : progress == -1 ? 6 : 4;
            }
            otaProgressBean.ignoreComplete = ignoreComplete;
            postJsCallH5ByNative("onOTAProgressChange", otaProgressBean.parseJsonStr());
        } catch (Exception e) {
            e.printStackTrace();
            MeshLog.logMeshOta("onMeshOTAProgress notify exception:" + e.getMessage());
        }

    }



    @Override
    public void onNetworkInfoUpdate(int seq, int ivIndex, boolean isIVUpdate) {

        MeshLog.e("### 更新mesh配置文件时 网络配置更新的回调 onNetworkInfoUpdate:seq:"+seq+",ivIndex:"+ivIndex+",ivIndexChanged:"+isIVUpdate+",尝试重新autoConnect");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MeshService.l().g() != MeshController.Mode.MODE_BIND) {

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
            // Reaching state 1 closes and reports the auto-connect collection.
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
            isReconnecting = true;
        }
    }



    @Override
    public void onPlayListEnableChange(int index, boolean enable) {
        JSONObject jsonObject = new JSONObject();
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




    @Override
    public void onPreReportDeviceStatusChange(String macAddress, int onOff, int state, boolean ignoreDelay) {
        final String deviceId = macAddress.replace(":", "");//macAddress包含:，替换
        DeviceFlags status = deviceStates.get(deviceId);
        if (status == null) {
            status = new DeviceFlags();
        }
        // Stored before reportDeviceOnline runs, which reads the entry without a check.
        deviceStates.put(deviceId, status);

        if (status.reported) {
            return; // 已经上报过了
        }

        if (!ignoreDelay) {//非补发时延迟2秒上报，定时器只启动一次
            if (status.pending) {
                return;
            }
            status.pending = true;

            Disposable disposable = runEvent(2000, new Runnable() {
                @Override
                public void run() {
                    reportDeviceOnline(deviceId, onOff, state);
                }
            });
            // Kept so onCanclePreReportDeviceStatusChanged can cancel the report before it fires.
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
        if (isReconnecting && EasyPermissions.hasPermissions(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
            //授权完成，重新连接mesh
            isReconnecting = false;
            MeshLog.i("满足授权后返回APP重新连接mesh");
            SIGMesh.getInstance().autoConnect();
        }
    }



    @Override
    public void onRetryReportDeviceOnLine() {
        List<AutoConnectDevicesManager.AutoConnectDevice> devices = AutoConnectDevicesManager.getInstance().devices;
        for (AutoConnectDevicesManager.AutoConnectDevice device : devices) {
            if (device.getIndex() != -1) {
                onPreReportDeviceStatusChange(device.getDevice().getAddress(), device.getIndex(), device.getState(), true);
            } else {

                ElkStrayReporter.report("补发，先上报mesh设备-旧设备(" + device.getDevice().getAddress() + ")广播包中无onOff信息，不上报");

            }
        }
    }



    @Subscribe
    public void onScreenStatusChange(ScreenStatusReceiveEvent event) {
        if (event.screenOn) { //app 点亮屏幕
            MeshLog.i(appScreenManager.recordScreenOn() + ",查询版本");

            if (meshDataManager != null) {
                reportMeshJsonReport("屏幕点亮，请求查询meshjson信息");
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

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", macAddress);
            jsonObject.put("status", state);

            EventBus.getDefault()
                    .post(new JsCallH5ByNativeEvent("SIGMesh", "onVoiceRhythmStatusChange", jsonObject.toString()));
        } catch (Exception e) {

        }
    }



    @Override
    public void postDeviceStatusChange(String macAddress, int onOff, Object value) {
        onDeviceStatusChange(macAddress, onOff, value);
    }




    /**
     * Logs locally and forwards to LoggerService at info level under BleMesh, with str2 as the
     * event.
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

    @Override
    public void transferRhythm(String callbackId, String action, JSONObject params, Set macs) {
        try {
            if (isBluetoothEnabled) {
                MeshLog.logMusicRhythmWarn("正在发送主题颜色，先不发律动指令");
                return;
            }
            if (!TextUtils.isEmpty(delayRhythmRef)) {
                MeshLog.logMusicRhythmWarn(delayRhythmRef + "，先不发律动指令");
                return;
            }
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
                rhythmType = (String)params.get("rhythmType");
            }
            boolean supportAsyncRhythm = params.optBoolean("supportAsyncRhythm",false);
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

    @Override
    public boolean setDelayRhythmRef(String refInfo) {
        if (lightsRhythmService != null && lightsRhythmService.isMeshRhythm()) {
            this.delayRhythmRef = refInfo;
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

    @Override
    public void setRhythmEnableV3(Set macs, byte enable, JSONArray diyJsonArray) {
        // The DIY array, when given, becomes a RhythmStopAttrBean with empty mac and group.
        RhythmStopAttrBean rhythmStopAttrBean= null;
        if (diyJsonArray != null) {
            rhythmStopAttrBean = RhythmStopAttrBean.create("","",diyJsonArray);
        }
        SIGMesh.getInstance().setRhythmEnableV3((Set<String>) macs, enable,rhythmStopAttrBean);
    }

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
        for (int i = 0; i < requestList.size(); i++) {
            if(requestList.get(i).broadcast){
                isNeedBroadcast = true;
            }
        }
        if(isNeedBroadcast){
            MeshLog.i("0xffff 广播控设备");
            JSONObject jsonObject = SIGMesh.getInstance().allLightBroadcastControl(modelId, value);
            for (int i = 0; i < requestList.size(); i++) {
                jsonObject.put("desc", "0xFFFF广播控");
                postJsBridgeCallback(requestList.get(i).callbackId, jsonObject.toString(), "controlDevice");
            }
        }else {
            Set<Integer> deviceIndexSet = new HashSet<>();
            Set<String> meshAddrSet = new HashSet<>();
            // One unsupported MAC clears the flag; break leaves only the inner loop, but the flag
            // stays false.
            boolean allSupportedPrivateCustomGroup = true;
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
                // Example: macs {A, B}, both V1-capable, give one private group command; a single
                // capable MAC still takes the standard path.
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
            SIGMesh.getInstance().setEffectMode(groupId, "", effectId, time, act, new MeshCustomcmdCallback() {
                @Override
                public void onSuccess(Object response) {
                    for(int i=0; i< requestList.size(); i++){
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
            for (int i = 0; i < requestList.size(); i++) {
                if (requestList.get(i).macs != null && !requestList.get(i).macs.isEmpty()) {
                    for (String mac : requestList.get(i).macs) {
                        setPresetEffect(requestList.get(i).callbackId, requestList.get(i).action, groupId, mac, requestList.get(i).effectId, requestList.get(i).durationTime, requestList.get(i).act);
                    }
                }
                // With both MACs and a groupId, the MACs and the group each get a command and a
                // reply.
                if (!TextUtils.isEmpty(groupId)) {
                    setPresetEffect(requestList.get(i).callbackId, requestList.get(i).action, groupId, "", requestList.get(i).effectId, requestList.get(i).durationTime, requestList.get(i).act);
                }
            }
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
            finalJson.put("multiEndPoint", 1);
            finalJson.put("status", jsonArray);
            MeshLog.d("上报(" + mac + ")多endpoint设备属性信息:" + jsonArray);
            onDeviceOnline(mac, 1, false, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJsCallH5ByNative("onDeviceStatusChange", finalJson.toString());
    }
}
