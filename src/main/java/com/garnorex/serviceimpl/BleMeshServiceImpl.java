package com.garnorex.serviceimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.views.common.dialogs.CommonDialog;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.module_base.R;
import com.garnorex.serviceimpl.product.ProductHelper;
import com.garnorex.serviceimpl.product.ProductInfo;
import com.garnorex.serviceimpl.reporters.ConnectReporter;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.telink.ble.mesh.core.ble.GattConnection;
import com.telink.ble.mesh.foundation.MeshController;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.callback.OnPermissionListener;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.LDSSceneApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.model.json.OTAProgressBean;
import fendevex.util.LDSMeshUtil;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/blemeshservice/blemesh")
public class BleMeshServiceImpl extends MeshGlobalCallback implements BleMeshService {

    private String cachedText;
    private MeshDataManager meshDataManager;
    private LDSGroupApi groupApi;
    private LDSSceneApi sceneApi;
    private ScreenWakeManager appScreenManager;
    private LightsRhythmService lightsRhythmService;
    public Context context;
    private Activity activity;
    private ProductInfo productDataManager;
    private ProductHelper productHelper;
    private LoggerService loggerService;
    /**
     * The tag uses the interface name, not this class name.
     */
    private final String logTag = BleMeshService.class.getName();

    private long lastActionTime = 0L;
    private long lastHouseChangeTime = 0L;
    JSONObject cachedResponse = null;
    private boolean autoConnectStarted = false;

    private OTAProgressBean otaProgress;
    private boolean isBluetoothEnabled = false;
    private BluetoothChangeReceiver bluetoothReceiver;

    private Handler handler ;

    /**
     * Starts with zero permits, so any acquire blocks until a matching release.
     */
    private Semaphore commandSemaphore = new Semaphore(0);

    private Set addCommands = new HashSet<>();

    private Set pendingMacs = new HashSet<>();

    private HashMap cache = new HashMap<>();

    io.reactivex.disposables.b disposable = null;

    private HashMap deviceStates = new HashMap<>();

    private List pendingReports = new ArrayList<>();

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
            // The dialog and its strings use the activity field, so it must be set before the SDK
            // reports Bluetooth disabled.
            CommonDialog dialog = new CommonDialog(BleMeshServiceImpl.this.activity);
            String message = PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.rationale_enable_bluetooth);
            dialog.setTitle(PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.permission_title_setting));
            dialog.setCancelText(PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.cancel));
            dialog.setConfirmText(PubUtils.getString(BleMeshServiceImpl.this.activity, R.string.ok));
            dialog.setMessage(message);
            dialog.setClickListener(new CommonDialog.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    ConnectReporter.i("蓝牙授权弹出 autoConnect request");
                    // Confirming retries auto-connect. Cancelling leaves the connection attempt
                    // abandoned.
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

    private static void runRunnable(Runnable runnable, Integer n) {
        runnable.run();
    }

    private void queryConfig() {
        meshDataManager.queryMeshConfig(false);
    }


    private void handleOnlineChange(String mac, int stat, boolean sendInitConfig, boolean isPrivateCmd) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("mac", mac);
            jSONObject.put("online", stat);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The init config is sent only for an online transition and only when the caller asks for
        // it.
        if (stat == 1 && sendInitConfig) {
            SIGMesh.getInstance().getSyncCtrl().sendInitConfig(mac);
        }
        // Everything in this block runs only when the device comes online. Offline changes skip
        // straight to the H5 report.
        if(stat == 1){
            onDeviceConnectStatusChange(mac, 0);
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
            if(isPrivateCmd){
                // 支持lua灯效，且尚未上报标志时上报
                if(deviceInfo.supportLuaLightEngine){
                    boolean hasReportedLightScriptFlags = deviceInfo.hasReportedLightScriptFlags;
                    boolean needsMultipointReport = deviceInfo.supportMultipointLuaEffect && !deviceInfo.hasReportedMultipointFlags;
                    // Report again if the script flags were never reported, or if the device
                    // supports multipoint effects whose flags are still unreported.
                    if(!hasReportedLightScriptFlags || needsMultipointReport){
                        MeshLog.i("设备【" + mac + "】支持lua灯效，上报lightScriptFlags, hasReportedLightScriptFlags=" + deviceInfo.hasReportedLightScriptFlags + ", supportMultipointLuaEffect=" + deviceInfo.supportMultipointLuaEffect + ", hasReportedMultipointFlags=" + deviceInfo.hasReportedMultipointFlags);
                        reportLightScriptFlags(mac, deviceInfo.deviceId);
                    }
                }
              
                DeviceInfoFileCacheInstance.DeviceInfo.PrivateGroupControlInfo privateGroupControlInfo = deviceInfo.cachePrivateGroupControlInfo;
                // When private group control is unsupported, or the device already has a nonzero
                // index, nothing is written. The existing index is only reported, and only once,
                // for V1-capable devices.
                if (!privateGroupControlInfo.support || privateGroupControlInfo.deviceIndex != 0) {
                    if (privateGroupControlInfo.deviceSupportedV1(mac) && !deviceInfo.cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags) {
                        MeshLog.i("设备【" + mac + "】，已设置deviceIndex，但未上报mqtt，上报mqtt");
                        reportDeviceIndex(mac, deviceInfo.deviceId, deviceInfo.cachePrivateGroupControlInfo.deviceIndex);
                    }
                } else if (privateGroupControlInfo.cloudDeviceIndex != 0) {
                    MeshLog.i("设备【" + mac + "】支持私有组控制 & 云端deviceIndex=" + deviceInfo.cachePrivateGroupControlInfo.cloudDeviceIndex + "，设置deviceIndex");
                    int meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
                    SIGMesh.getInstance().setPrivateDeviceIndex(meshAddr, deviceInfo.cachePrivateGroupControlInfo.cloudDeviceIndex, new MeshCustomcmdCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The success payload is cast to Integer, and the value the device
                            // returns is the one reported, not the cloud value. On failure nothing
                            // is reported.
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
        // The JSON is built before any branch, so H5 receives the mac and online value for both
        // online and offline changes.
        postJsCallH5ByNative("onDeviceOnlineChange",  jSONObject.toString());
    }

    private void onDeviceOnline(String mac, int stat, boolean sendInitConfig, boolean isPrivateCmd) {
        handleOnlineChange(mac,stat,sendInitConfig,isPrivateCmd);
    }

    public interface DeviceStatusCallback {
        void onProgress2(int progress);
    }

    private void readRssi(final DeviceStatusCallback callback) {
        // A single-element array lets the anonymous callbacks write the result. -9999 is what the
        // callback receives when no reading arrives, on the early return, timeout or exception
        // paths.
        final int[] rssi = { -9999 };
        // Success, timeout and exception all check and set this flag first, so the callback is
        // invoked only once even if a late reading follows the timeout.
        final boolean[] isCallbackCompleted = { false }; // 标记回调是否已完成
        try {
            MeshController stackController = MeshService.getInstance().m();
            // With no controller or connection, the callback is answered at once with -9999 and no
            // timeout is scheduled.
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
            // If no value arrives within 3000 ms, the callback gets -9999. A reading that arrives
            // later is logged but not delivered again.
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
            // The exception path also respects the flag, so an exception thrown after the callback
            // already fired does not report a second time.
            if (!isCallbackCompleted[0] && callback != null) {
                isCallbackCompleted[0] = true;
                callback.onProgress2(rssi[0]);
            }
        }
    }

    private void reportElkLog(String traceId, String message, String extra) {
        MeshLogNew.i("traceId:" + traceId + ",message:" + message);
        // The same trace id and message go to the local mesh log and to the ELK report under
        // module "LdsBleMesh", so the two can be matched.
        ElkLogBuilder.from(this).module("LdsBleMesh").traceId(traceId).message(message).extra(extra).build().report();
    }

    public static void setKeepScreenOn(final Activity activity, final boolean isKeep) {
        MeshLog.d("setKeepScreenOn:" + isKeep);
        // Window flags are changed on the activity's UI thread, so this method can be called from
        // any thread.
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

    private void unregisterBluetoothReceiver() {
        Intent intent = new Intent();
        intent.setAction("android.bluetooth.adapter.action.STATE_CHANGED");
        if (isReceiverInOwnPackage(intent) &&
                bluetoothReceiver != null) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered. The catch keeps repeated or early calls from crashing.
            try {
            context.unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
