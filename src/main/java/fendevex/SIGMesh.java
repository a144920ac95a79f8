package fendevex;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnorex.base.utils.HexUtils;
import com.garnorex.serviceimpl.reporters.MeshSendResultReporter;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;
import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTaskManager;
import com.garnorex.serviceimpl.reporters.detectionmode.DetectionModeReporterTaskManager;
import com.garnorex.serviceimpl.reporters.detectionmode.DetectionModeTask;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTask;
import com.garnorex.serviceimpl.reporters.groupControl.GroupControlTaskManager;
import com.garnorex.serviceimpl.reporters.preset.PresetTaskManager;
import com.garnorex.serviceimpl.reporters.wallLamp.SecurityAlarmTaskManager;
import com.garnorex.serviceimpl.reporters.wallLamp.WallLampTaskManager;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.Opcode;
import com.telink.ble.mesh.entity.MsgExtra;
import com.telink.ble.mesh.entity.NetworkingDeviceWrapper;
import com.telink.ble.mesh.entity.OfflinePageStatus;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.AutoConnectEvent;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import fendevex.battery.BatteryChargeRecord;
import fendevex.battery.BatteryChargeRecordFetchStrategy;
import fendevex.lightshow.DiyLightShowHelper;
import fendevex.battery.BatteryChargeRecordResponseWrap;
import fendevex.cache.cachemodule.DeviceGroupsCacheInstance;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.model.json.TimerBean;
import fendevex.callback.MeshBindCallback;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.callback.MeshGroupCallback;
import fendevex.callback.MeshGroupCallbackWrapper;
import fendevex.callback.MeshOTACallback;
import fendevex.callback.MeshScanCallback;
import fendevex.callback.MeshSceneCallback;
import fendevex.callback.MeshUnbindCallback;
import fendevex.callback.OnPermissionListener;
import fendevex.ctrl.CmdCtrl;
import fendevex.ctrl.ControlDevIntercepter;
import fendevex.ctrl.TimerCtrlAdapter;
import fendevex.ctrl.EndPointAttributeValue;
import fendevex.ctrl.HeartBeatController;
import fendevex.ctrl.MeshMessagePool;
import fendevex.ctrl.PropertyEnum;
import fendevex.lightshow.CheckAbortInterface;
import fendevex.lightshow.DiyRhythmParam;
import fendevex.lightshow.DiyRhythmParamComb;
import fendevex.meshota.MeshOTAManager;
import fendevex.meshota.MeshOTAReporter;
import fendevex.meshota.MeshOtaNotifyBean;
import fendevex.meshota.MeshOtaRequestParam;
import fendevex.luaeffect.PixelIndex;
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
import fendevex.model.json.RhythmStopAttrBean;
import fendevex.model.json.RoutineRule;
import fendevex.model.privateGroupControl.BasePrivateGroupControlPayload;
import fendevex.model.privateGroupControl.EndpointPrivateGroupControlPaylod;
import fendevex.model.privateGroupControl.PrivateGroupCCTPayload;
import fendevex.model.privateGroupControl.PrivateGroupDimmingPayload;
import fendevex.model.privateGroupControl.PrivateGroupOnOffPayload;
import fendevex.model.privateGroupControl.PrivateGroupPresetPayload;
import fendevex.model.privateGroupControl.PrivateGroupRGBPayload;
import fendevex.model.privateGroupControl.lightshow.LightShowAutoPlayExecutePayload;
import fendevex.model.privateGroupControl.lightshow.LightShowExecuteOrSavePayload;
import fendevex.model.privateGroupControl.lightshow.LightShowSetDeviceIndexPayload;
import fendevex.model.privateGroupControl.lightshow.LightShowStopPayload;
import fendevex.model.privateGroupControl.musicRhythm.MusicRhythmSetEnablePayload;
import fendevex.model.privateGroupControl.musicRhythm.MusicRhythmSetThemePayload;
import fendevex.model.privateGroupControl.musicRhythm.MusicRhythmV3Payload;
import fendevex.util.BleCompat;
import fendevex.util.LDSMeshUtil;
import fendevex.util.LDSModel;
import fendevex.util.MeshConstants;
import fendevex.util.ProcedureCollector;
import fendevex.util.SharedPreferenceHelper;
import fendevex.util.UnitConvert;

/**
 * The app's mesh layer: keeps the current house's network (mesh.json), drives the Telink link
 * layer (scan, provision, auto-connect) and turns the page's commands into SIG mesh model messages
 * (Generic OnOff, Light Lightness/CTL/HSL, Config Model Subscription, Scenes, Time) and vendor
 * property messages; the devices' status messages come back as reports to the global callback.
 * Commands to one device wait for its status and answer their callback; commands to groups or to
 * all devices answer at once.
 */
public class SIGMesh implements EventHandler {

    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_TIMEOUT = 408;
    public static final int CODE_NOT_CONNECTED = 418;
    public static final int CODE_DEVICE_REFUSED = 400;
    public static final int CODE_FULL = 425;

    private static final int ADDRESS_ALL = 0xFFFF;
    private static final long RESPONSE_TIMEOUT_MS = 4000;
    private static final int SIG_MODEL_ON_OFF_SERVER = 0x1000;
    /** Time model epoch (2000-01-01 TAI) in Unix seconds, and TAI-UTC then */
    private static final long TAI_EPOCH_UNIX = 946684800L;
    private static final int TAI_UTC_DELTA = 37;
    /** Cache message ids of delayed answers from cache */
    private static final int MSG_DEVICE_GROUPS_FROM_CACHE = 5203;
    /** operations of the smart rule property */
    private static final byte SMART_SET = 1;
    private static final byte SMART_REMOVE = 2;
    private static final byte SMART_ENABLE = 3;
    /** firmware bytes per upgrade block */
    private static final int OTA_BLOCK_SIZE = 256;

    private static final SIGMesh instance = new SIGMesh();

    private Context context;
    private volatile MeshInfo meshInfo = new MeshInfo();
    private volatile MeshGlobalCallback globalCallback;
    private OnPermissionListener permissionListener;
    private HandlerThread handlerThread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "SIGMesh-executor");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private volatile String lastDirectMac;
    private volatile boolean offlineCheckEnable = true;
    private int tid;
    private final SyncCtrl syncCtrl = new SyncCtrl();
    private TimerCtrlAdapter timerCtrlAdapter;

    private volatile MeshScanCallback scanCallback;
    private final Map<String, NetworkingDeviceWrapper> scannedDevices = new ConcurrentHashMap<>();
    /** the device being added; one at a time */
    private Provisioning provisioning;
    /** mesh.json of the current house exists but could not be read; it is then not written */
    private boolean meshFileUnreadable;
    /** the requests waiting for their answer (the mesh's message pool) */
    private final List<Pending> pendings = MeshMessagePool.getInstance().messages();
    /** rhythm on/off last set or read, by plain mac or "group:"+groupId */
    private final Map<String, Integer> rhythmStatus = new ConcurrentHashMap<>();

    private SIGMesh() {
    }

    public static SIGMesh getInstance() {
        return instance;
    }

    // =========================================================================================
    // lifecycle

    public SIGMesh enableLog(boolean enable) {
        MeshLog.enabled = enable;
        return this;
    }

    /** Starts the link layer and loads the current house's network. */
    public void initSDK(Context context) {
        this.context = context.getApplicationContext();
        getHandlerThread();
        MeshService.getInstance().init(this.context, this);
        reloadMeshConfig();
    }

    /** Drops the link and stops the link layer. */
    public void release() {
        MeshService.getInstance().clear();
        connected = false;
        failAllPendings(CODE_NOT_CONNECTED, "mesh released");
    }

    public Context getContext() {
        return context;
    }

    /** The mesh layer's worker thread, started on first use. */
    public synchronized HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("SIGMesh");
            handlerThread.setDaemon(true);
            handlerThread.start();
        }
        return handlerThread;
    }

    /** Runs a task off the caller's thread, one task after the other. */
    public void executorTask(Runnable task) {
        executor.execute(task);
    }

    public void setGlobalCallback(MeshGlobalCallback globalCallback) {
        this.globalCallback = globalCallback;
    }

    public void setOnPermissionListener(OnPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Whether Bluetooth is on and the app holds the Bluetooth permissions; with Bluetooth off the
     * permission listener hears it. action names the request ("bleMeshConnect", "bleStartScan").
     */
    public boolean checkPermission(String action) {
        if (!bluetoothEnabled()) {
            MeshLog.w("checkPermission " + action + ": bluetooth is off");
            final OnPermissionListener listener = permissionListener;
            if (listener != null) {
                mainHandler.post(listener::onBluetoothDisable);
            }
            return false;
        }
        boolean granted = context != null && BleCompat.hasNeededPermissions(context);
        if (!granted) {
            MeshLog.w("checkPermission " + action + ": bluetooth permissions missing");
        }
        return granted;
    }

    public boolean hasConnected() {
        return connected;
    }

    /** Keeps connecting to a node of the network; asks for Bluetooth when it is off. */
    public void autoConnect() {
        if (checkPermission("bleMeshConnect")) {
            startAutoConnect();
        }
    }

    /** autoConnect without asking the user anything. */
    public void autoConnectWithoutDialog() {
        if (bluetoothEnabled() && context != null && BleCompat.hasNeededPermissions(context)) {
            startAutoConnect();
        }
    }

    private void startAutoConnect() {
        ProcedureCollector.startCollect(MeshConstants.TRACE_ID_AUTO_CONNECT);
        MeshService.getInstance().a(new AutoConnectParameters());
    }

    public void disconnectAndIdle(String reason) {
        MeshLog.i("disconnectAndIdle:" + reason);
        MeshService.getInstance().p(true, reason);
    }

    /**
     * Loads the current house's mesh.json (an empty network when it has none) and hands the keys
     * and nodes to the link layer. Known nodes keep their live state.
     */
    public synchronized void reloadMeshConfig() {
        if (context == null) {
            return;
        }
        MeshInfo old = meshInfo;
        MeshInfo loaded = new MeshInfo();
        File file = meshFile();
        meshFileUnreadable = false;
        if (file != null && file.exists()) {
            try {
                loaded = MeshInfo.fromJson(readText(file), SharedPreferenceHelper.getProvisionerUUID(context));
            } catch (Exception e) {
                MeshLog.e("reloadMeshConfig: mesh.json unreadable:" + e.getMessage());
                meshFileUnreadable = true;
            }
        }
        for (NodeInfo node : loaded.nodes) {
            NodeInfo known = LDSMeshUtil.findMeshNode(old.nodes, node.macAddress);
            if (known != null && known.meshAddress == node.meshAddress) {
                node.setOnline(known.isOnline());
                node.setOnOff(known.getOnOff());
                node.lum = known.lum;
                node.temp = known.temp;
                node.hue = known.hue;
                node.sat = known.sat;
                node.hslLightness = known.hslLightness;
                node.lastMessageTime = known.lastMessageTime;
            }
        }
        if (loaded.sequenceNumber < old.sequenceNumber && loaded.meshUUID.equals(old.meshUUID)) {
            loaded.sequenceNumber = old.sequenceNumber;
        }
        boolean ivChanged = loaded.ivIndex != old.ivIndex;
        meshInfo = loaded;
        MeshLog.i("reloadMeshConfig nodes:" + loaded.nodes.size() + ",groups:" + loaded.groups.size() + ",ivIndex:" + loaded.ivIndex);
        MeshService.getInstance().setupMeshNetwork(configuration(loaded));
        MeshGlobalCallback callback = globalCallback;
        if (callback != null && !TextUtils.isEmpty(loaded.getDefaultNetKeyHex())) {
            callback.onNetworkInfoUpdate(loaded.sequenceNumber, loaded.ivIndex, ivChanged);
        }
    }

    public MeshInfo getMeshInfo() {
        return meshInfo;
    }

    /** mac of the node the phone was last connected to; null when none */
    public String getLastDirectMac() {
        return lastDirectMac;
    }

    public void setLastDirectMac(String mac) {
        lastDirectMac = mac;
    }

    public SyncCtrl getSyncCtrl() {
        return syncCtrl;
    }

    /** Turns the offline check on or off; on, every node gets a heartbeat query now. */
    public void setOfflineCheckEnable(String callbackId, boolean enable) {
        offlineCheckEnable = enable;
        if (enable && connected) {
            for (NodeInfo node : meshInfo.nodes) {
                HeartBeatController.getInstance().addHeartBeat(node, 0);
            }
        }
    }

    /** Sends a node the heartbeat query; when it stays silent it goes offline. */
    public void sendHeartBeat(final NodeInfo node) {
        if (!offlineCheckEnable || !connected) {
            return;
        }
        request(node.meshAddress, Opcode.G_ONOFF_GET, new byte[0], Opcode.G_ONOFF_STATUS, -1,
                NodeInfo.getCheckOnOffDelayTime(), message -> {
                }, (code, msg) -> {
                    if (code == CODE_TIMEOUT) {
                        setNodeOffline(node, "no answer to heartbeat");
                    }
                });
    }

    /** Takes a node offline and tells the app. */
    public void setNodeOffline(NodeInfo node, String reason) {
        MeshLog.i("node " + node.macAddress + " offline:" + reason);
        node.offlineReset();
        MeshGlobalCallback callback = globalCallback;
        if (callback != null) {
            callback.onDeviceOnlineChange(node.macAddress, 0);
        }
    }

    /** Sends the app a node's model state. */
    public void notifyStatus(NodeInfo node, int modelId, Object value) {
        MeshGlobalCallback callback = globalCallback;
        if (callback != null) {
            callback.onDeviceStatusChange(node.macAddress, modelId, value);
        }
    }

    /** What a node needs when it comes online: the time. */
    public class SyncCtrl {

        /** Sets the node's clock (Time Set: TAI seconds, TAI-UTC delta, zone offset). */
        public void sendInitConfig(String mac) {
            NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
            if (node == null || !connected) {
                return;
            }
            long tai = System.currentTimeMillis() / 1000 - TAI_EPOCH_UNIX + TAI_UTC_DELTA;
            int delta = TAI_UTC_DELTA + 255;
            byte[] params = new byte[]{(byte) tai, (byte) (tai >> 8), (byte) (tai >> 16), (byte) (tai >> 24), (byte) (tai >> 32),
                    0, 0, (byte) (delta << 1), (byte) (delta >> 7), (byte) UnitConvert.getZoneOffset()};
            send(node.meshAddress, Opcode.TIME_SET, params);
        }
    }

    // =========================================================================================
    // scan, provision, remove

    /** Starts scanning for unprovisioned devices; each one found goes to callback. */
    public JSONObject startScan(MeshScanCallback callback) {
        if (!checkPermission("bleStartScan")) {
            return BaseResp.generatorFailResp(401, BaseResp.DESC_NO_PERMISSION);
        }
        scanCallback = callback;
        scannedDevices.clear();
        MeshScanLog.d("startScan");
        MeshService.getInstance().startScan();
        return BaseResp.generatorSuccessResp();
    }

    public JSONObject stopScan(String reason, boolean success) {
        MeshScanLog.d("stopScan:" + reason);
        scanCallback = null;
        MeshService.getInstance().stopScan();
        return BaseResp.generatorSuccessResp();
    }

    /**
     * Provisions the scanned device mac into the network (the next free unicast address), binds
     * the app key and adds it to mesh.json. oobData: its static OOB, or null.
     */
    public void addDevice(String mac, byte[] oobData, MeshBindCallback callback) {
        NetworkingDeviceWrapper device = scannedDevices.get(plainMac(mac));
        String failure = null;
        int code = -1;
        int address = -1;
        synchronized (this) {
            if (provisioning != null) {
                failure = "another device is being added";
            } else if (device == null) {
                code = CODE_NOT_FOUND;
                failure = "device not found, scan first";
            } else if (TextUtils.isEmpty(meshInfo.getDefaultNetKeyHex())) {
                failure = "no mesh network key";
            } else {
                address = meshInfo.allocateUnicastAddress(1);
                if (address < 0) {
                    code = CODE_FULL;
                    failure = "unicast addresses used up";
                } else {
                    provisioning = new Provisioning(mac, device, address, callback);
                }
            }
        }
        if (failure != null) {
            MeshLog.e("addDevice " + mac + " fail:" + failure);
            callback.onBindFail(code, failure);
            return;
        }
        ProcedureCollector.collect(mac, "provision start, address:" + address);
        scanCallback = null;
        MeshService.getInstance().stopScan();
        ProvisioningDevice provisioningDevice = new ProvisioningDevice(device.bluetoothDevice, device.deviceUUID, address);
        provisioningDevice.setAuthValue(oobData);
        provisioningDevice.setScanRecord(device.scanRecord);
        MeshService.getInstance().startProvisioning(provisioningDevice);
    }

    /**
     * Resets the device and removes it from mesh.json. localOnly skips the reset (the device is
     * gone); a device that does not confirm its reset is removed anyway (allSuccess false).
     */
    public void removeDevice(String mac, boolean localOnly, MeshUnbindCallback callback) {
        final NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onUnBindFail(CODE_NOT_FOUND, "node not found in mesh.json");
            return;
        }
        if (localOnly || !connected) {
            removeNode(node);
            callback.onUnBindSuccess(mac, node.meshAddress, false);
            return;
        }
        request(node.meshAddress, Opcode.NODE_RESET, new byte[0], Opcode.NODE_RESET_STATUS, -1, RESPONSE_TIMEOUT_MS,
                message -> {
                    removeNode(node);
                    callback.onUnBindSuccess(mac, node.meshAddress, true);
                }, (code, msg) -> {
                    removeNode(node);
                    callback.onUnBindSuccess(mac, node.meshAddress, false);
                });
    }

    private void removeNode(NodeInfo node) {
        meshInfo.nodes.remove(node);
        for (Scene scene : meshInfo.scenes) {
            scene.nodeAddresses.remove(Integer.valueOf(node.meshAddress));
        }
        saveMeshConfig();
        MeshService.getInstance().setupMeshNetwork(configuration(meshInfo));
    }

    // =========================================================================================
    // control (answers at once; the devices' new states come as status reports)

    /**
     * Sets one model state of a device: modelId 0x1000 on/off (0/1), 0x1300 dimming (percent),
     * 0x1303 CCT (kelvin), 0x1307 colour ({HSLHue, HSLSaturation, HSLLightness} or an HSL),
     * 0x4E20 preset (effect id).
     */
    public JSONObject controlDevice(String mac, int modelId, Object value, boolean isAllControl) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            return BaseResp.generatorFailResp(CODE_NOT_FOUND, "node not found:" + mac);
        }
        return control(node.meshAddress, modelId, value);
    }

    /** controlDevice for a group; value may also be a list of EndPointAttributeValue (modelId -1). */
    public JSONObject controlGroup(int groupId, int modelId, Object value) {
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, groupId);
        if (group == null) {
            return BaseResp.generatorFailResp(CODE_NOT_FOUND, "group not found:" + groupId);
        }
        if (value instanceof List) {
            return controlDevicePoint(true, group.address, (List<EndPointAttributeValue>) value);
        }
        return control(group.address, modelId, value);
    }

    /** controlDevice for every device of the network at once (address 0xFFFF). */
    public JSONObject allLightBroadcastControl(int modelId, Object value) {
        return control(ADDRESS_ALL, modelId, value);
    }

    /**
     * One private-group-control message for a set of devices, by their device indexes: the
     * devices listed apply it; tag names the caller for the log.
     */
    public JSONObject controlDeviceByPriviteControlGroup(int modelId, Object value, Set<String> macs, Set<Integer> deviceIndexes, String tag) {
        if (!connected) {
            return BaseResp.generatorFailResp(CODE_NOT_CONNECTED, "mesh not connected");
        }
        BasePrivateGroupControlPayload payload;
        try {
            payload = privatePayload(modelId, value);
        } catch (Exception e) {
            return BaseResp.generatorFailResp(-1, "bad value:" + value);
        }
        if (payload == null) {
            return BaseResp.generatorFailResp(-1, "model not supported:" + LDSModel.LdsModelName.modelName(modelId));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(deviceIndexes.size());
        for (int index : deviceIndexes) {
            data.write(index);
        }
        byte[] bytes = payload.getPayload();
        data.write(bytes, 0, bytes.length);
        MeshLog.i("privateGroupControl(" + tag + ") macs:" + macs + ",indexes:" + deviceIndexes + ",model:" + LDSModel.LdsModelName.modelName(modelId));
        sendProperty(ADDRESS_ALL, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_PRIVATE_GROUP_CONTROL, data.toByteArray());
        return BaseResp.generatorSuccessResp();
    }

    /** Sets the endpoints of a multi-endpoint device (or of a group's devices when isGroup). */
    public JSONObject controlDevicePoint(boolean isGroup, int address, List<EndPointAttributeValue> endpoints) {
        if (address <= 0) {
            return BaseResp.generatorFailResp(CODE_NOT_FOUND, "node not found");
        }
        if (!connected) {
            return BaseResp.generatorFailResp(CODE_NOT_CONNECTED, "mesh not connected");
        }
        byte[] data = new EndpointPrivateGroupControlPaylod(endpoints).getPayload();
        sendProperty(address, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_ENDPOINT_CTRL_15, data);
        return BaseResp.generatorSuccessResp();
    }

    private JSONObject control(int address, int modelId, Object value) {
        if (!connected) {
            return BaseResp.generatorFailResp(CODE_NOT_CONNECTED, "mesh not connected");
        }
        Opcode opcode;
        Opcode rsp;
        byte[] params;
        int propertyId = -1;
        try {
            switch (modelId) {
                case LDSModel.MODEL_ON_OFF:
                    opcode = Opcode.G_ONOFF_SET;
                    rsp = Opcode.G_ONOFF_STATUS;
                    params = new byte[]{(byte) (toInt(value) != 0 ? 1 : 0), (byte) nextTid()};
                    break;
                case LDSModel.MODEL_LIGHTNESS: {
                    int lightness = percentToLightness(toInt(value));
                    opcode = Opcode.LIGHTNESS_SET;
                    rsp = Opcode.LIGHTNESS_STATUS;
                    params = new byte[]{(byte) lightness, (byte) (lightness >> 8), (byte) nextTid()};
                    break;
                }
                case LDSModel.MODEL_CTL: {
                    int kelvin = toInt(value);
                    opcode = Opcode.LIGHT_CTL_TEMP_SET;
                    rsp = Opcode.LIGHT_CTL_TEMP_STATUS;
                    params = new byte[]{(byte) kelvin, (byte) (kelvin >> 8), 0, 0, (byte) nextTid()};
                    break;
                }
                case LDSModel.MODEL_HSL: {
                    HSL hsl = toHsl(value);
                    int l = percentToLightness(hsl.lightness);
                    int h = Math.round(((hsl.hue % 360 + 360) % 360) * 65535f / 360f);
                    int sat = percentToLightness(hsl.saturation);
                    opcode = Opcode.LIGHT_HSL_SET;
                    rsp = Opcode.LIGHT_HSL_STATUS;
                    params = new byte[]{(byte) l, (byte) (l >> 8), (byte) h, (byte) (h >> 8), (byte) sat, (byte) (sat >> 8), (byte) nextTid()};
                    break;
                }
                case LDSModel.MODEL_PRESET: {
                    int effectId = toInt(value);
                    propertyId = PropertyEnum.PROPERTY_EFFECT_MODE.propertyId;
                    opcode = Opcode.VD_PROPERTY_SET;
                    rsp = Opcode.VD_PROPERTY_STATUS;
                    params = new byte[]{(byte) propertyId, (byte) (propertyId >> 8), (byte) effectId, (byte) (effectId >> 8), 0, 0, 0};
                    break;
                }
                default:
                    return BaseResp.generatorFailResp(-1, "model not supported:" + LDSModel.LdsModelName.modelName(modelId));
            }
        } catch (Exception e) {
            return BaseResp.generatorFailResp(-1, "bad value:" + value);
        }
        final NodeInfo node = address < MeshInfo.GROUP_ADDRESS_LOW ? LDSMeshUtil.findMeshNode(meshInfo.nodes, address) : null;
        MsgExtra extra = controlExtra(node, address, modelId, value);
        if (node == null) {
            // groups and all devices: every member answers with its status
            boolean sent = send(address, opcode, params, extra);
            onSendResult(extra, sent, false);
            return sent ? BaseResp.generatorSuccessResp() : BaseResp.generatorFailResp(CODE_NOT_CONNECTED, "mesh not connected");
        }
        // one device: its status is the report; no status in time takes it offline
        request(address, opcode, params, rsp, propertyId, RESPONSE_TIMEOUT_MS, extra, message -> {
        }, (code, msg) -> {
            if (code == CODE_TIMEOUT && node.isOnline()) {
                setNodeOffline(node, "no answer to control");
            }
        });
        return BaseResp.generatorSuccessResp();
    }

    /** A device's or a group's control, traced by its control task; none for all devices (0xFFFF). */
    private MsgExtra controlExtra(NodeInfo node, int address, int modelId, Object value) {
        MsgExtra extra;
        if (node != null) {
            extra = new MsgExtra("control " + node.macAddress, MeshConstants.EVENT_DEVICE_CONTROL);
            extra.g = DeviceControlTaskManager.getInstance().startTask(new ControlDevIntercepter.CtrlDevWrap(node, modelId, value, true, 0, false));
        } else {
            GroupInfo group = LDSMeshUtil.findGroupByAddress(meshInfo.groups, address);
            if (group == null) {
                return null;
            }
            extra = new MsgExtra("control group " + group.groupId, MeshConstants.EVENT_GROUP_CONTROL);
            extra.g = GroupControlTaskManager.getInstance().startTask(group.groupId, address, modelId, value);
        }
        extra.taskId = extra.g;
        return extra;
    }

    private static BasePrivateGroupControlPayload privatePayload(int modelId, Object value) throws JSONException {
        if (value instanceof List) {
            return new EndpointPrivateGroupControlPaylod((List<EndPointAttributeValue>) value);
        }
        switch (modelId) {
            case LDSModel.MODEL_ON_OFF:
                return new PrivateGroupOnOffPayload(toInt(value));
            case LDSModel.MODEL_LIGHTNESS:
                return new PrivateGroupDimmingPayload(toInt(value));
            case LDSModel.MODEL_CTL:
                return new PrivateGroupCCTPayload(toInt(value));
            case LDSModel.MODEL_HSL: {
                HSL hsl = toHsl(value);
                return new PrivateGroupRGBPayload(hsl.hue, hsl.saturation, hsl.lightness);
            }
            case LDSModel.MODEL_PRESET:
                return new PrivateGroupPresetPayload(toInt(value));
            default:
                return null;
        }
    }

    // =========================================================================================
    // status and device info

    /** The last known status of the devices macs (all devices when empty), as {code, data:[...]}. */
    public JSONObject getDeviceStatus(List<String> macs, int rssi) {
        JSONArray array = new JSONArray();
        try {
            for (NodeInfo node : meshInfo.nodes) {
                if (macs == null || macs.isEmpty() || containsMac(macs, node.macAddress)) {
                    JSONObject json = node.toStatusJson();
                    json.put("online", connected && node.isOnline() ? 1 : 0);
                    if (node.macAddress.equals(LDSMeshUtil.getCurConnectedDeviceMac())) {
                        json.put("rssi", rssi);
                    }
                    array.put(json);
                }
            }
        } catch (JSONException e) {
            return BaseResp.generatorFailResp(-1, e.getMessage());
        }
        return BaseResp.generatorSuccessResp(array);
    }

    /** The devices of the network. */
    public JSONArray devices() {
        JSONArray array = new JSONArray();
        for (NodeInfo node : meshInfo.nodes) {
            try {
                JSONObject json = node.toStatusJson();
                json.put("meshDeviceId", node.meshDeviceId);
                json.put("groups", new JSONArray(groupIdsOf(node)));
                array.put(json);
            } catch (JSONException e) {
                MeshLog.e("devices:" + e.getMessage());
            }
        }
        return array;
    }

    /** Asks the node for its colour (the answer comes as a status report). */
    public void queryHsl(NodeInfo node) {
        send(node.meshAddress, Opcode.LIGHT_HSL_GET, new byte[0]);
    }

    /** Asks the node for its lightness and colour temperature. */
    public void queryCtl(NodeInfo node) {
        send(node.meshAddress, Opcode.LIGHT_CTL_GET, new byte[0]);
    }

    /** The endpoints of a multi-endpoint device (List of EndPointAttributeValue). */
    public void getDevicePoint(String mac, final MeshCustomcmdCallback callback) {
        final NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found:" + mac, null);
            return;
        }
        int propertyId = PropertyEnum.PROPERTY_ENDPOINT_CTRL_ALL.propertyId;
        request(node.meshAddress, Opcode.VD_PROPERTY_GET, new byte[]{(byte) propertyId, (byte) (propertyId >> 8)},
                Opcode.VD_PROPERTY_STATUS, propertyId, RESPONSE_TIMEOUT_MS, message -> {
                    byte[] p = message.getParams();
                    EndPointAttributeValue.parse(propertyId, node, Arrays.copyOfRange(p, 2, p.length), callback);
                }, (code, msg) -> callback.onFail(code, msg, null));
    }

    /** Several properties at once: version, protocol version, colour mode (MultiPropertyData). */
    public void getMultipleProperties(int meshAddress, MeshCustomcmdCallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, meshAddress);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found", null);
            return;
        }
        propertyGet(node.macAddress, PropertyEnum.PROPERTY_GET_MULTI_STATUS, new byte[0], callback, data -> {
            MultiPropertyData result = new MultiPropertyData();
            int at = 0;
            while (at + 3 <= data.length) {
                int id = u16(data, at);
                int length = data[at + 2] & 0xFF;
                byte[] value = Arrays.copyOfRange(data, at + 3, Math.min(data.length, at + 3 + length));
                if (id == PropertyEnum.PROPERTY_VERSION.propertyId && value.length > 0) {
                    result.protocolVersion = value[0] & 0xFF;
                    result.version = new String(value, 1, value.length - 1, StandardCharsets.US_ASCII);
                } else if (id == PropertyEnum.PROPERTY_COLOR_MODE.propertyId && value.length > 0) {
                    result.colorMode = value[0] & 0xFF;
                }
                at += 3 + length;
            }
            if (result.version != null) {
                cacheVersion(node.macAddress, result.version, result.protocolVersion);
            }
            return result;
        });
    }

    /** Firmware and protocol version: {mac, version, protocolVersion}; kept in the device cache. */
    public void getDevVersion(final String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_VERSION, new byte[0], callback, data -> {
            if (data.length < 1) {
                throw new IllegalArgumentException("empty version");
            }
            int protocolVersion = data[0] & 0xFF;
            String version = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII);
            cacheVersion(mac, version, protocolVersion);
            JSONObject json = new JSONObject();
            json.put("mac", mac);
            json.put("version", version);
            json.put("protocolVersion", protocolVersion);
            return json;
        });
    }

    /** The cached versions of macs: [{mac, version, protocolVersion}], without asking the devices. */
    public void getCacheDevVersions(JSONArray macs, MeshCustomcmdCallback callback) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < macs.length(); i++) {
                String mac = macs.getString(i);
                DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac);
                JSONObject json = new JSONObject();
                json.put("mac", mac);
                json.put("version", info == null || info.cacheVersion.version == null ? "" : info.cacheVersion.version);
                json.put("protocolVersion", info == null ? 0 : info.cacheVersion.protocolVersion);
                array.put(json);
            }
        } catch (JSONException e) {
            callback.onFail(-1, e.getMessage(), null);
            return;
        }
        callback.onSuccess(array);
    }

    /** Colour mode (Integer): 0 white (CCT), 1 colour. */
    public void getColorMode(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_COLOR_MODE, new byte[0], callback, data -> data[0] & 0xFF);
    }

    /** The device's clock (Long: Unix seconds); 0 when never set. */
    public void getDevTime(String mac, final MeshCustomcmdCallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found", null);
            return;
        }
        request(node.meshAddress, Opcode.TIME_GET, new byte[0], Opcode.TIME_STATUS, -1, RESPONSE_TIMEOUT_MS, message -> {
            byte[] p = message.getParams();
            long tai = 0;
            for (int k = 4; k >= 0 && p.length >= 5; k--) {
                tai = (tai << 8) | (p[k] & 0xFF);
            }
            callback.onSuccess(tai == 0 ? 0L : tai + TAI_EPOCH_UNIX - TAI_UTC_DELTA);
        }, (code, msg) -> callback.onFail(code, msg, null));
    }

    /** Why a device shows offline (OfflinePageStatus), from what the phone knows. */
    public void getOfflinePageStatus(String mac, MeshCustomcmdCallback callback) {
        OfflinePageStatus status = new OfflinePageStatus();
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        status.a = bluetoothEnabled() && context != null && BleCompat.hasNeededPermissions(context);
        status.b = node != null && node.isOnline() || scannedDevices.containsKey(plainMac(mac));
        NetworkingDeviceWrapper seen = scannedDevices.get(plainMac(mac));
        status.c = seen != null && seen.networkingDevice.rssi < -85;
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac);
        status.d = info != null && info.cacheBattery.isLowBattery();
        status.e = meshInfo.nodes.size() > 2;
        status.f = status.a;
        callback.onSuccess(status);
    }

    /** Available endpoint and cycle duration (int[2]). */
    public void getAvailableEndpoint(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_AVAILABLE_ENDPOINT, new byte[0], callback,
                data -> new int[]{data[0] & 0xFF, data.length >= 3 ? u16(data, 1) : 0});
    }

    /** Sets the available endpoint (and cycle duration) of a device, or of a group's devices. */
    public void setAvailableEndpoint(String mac, String groupId, int endpoint, int cycleDuration, MeshCustomcmdCallback callback) {
        byte[] data = new byte[]{(byte) endpoint, (byte) cycleDuration, (byte) (cycleDuration >> 8)};
        // a group's devices send no answer: the group gets the values set, as a device answers them
        MeshCustomcmdCallback reply = !TextUtils.isEmpty(mac) ? callback : new MeshCustomcmdCallback() {
            @Override
            public void onSuccess(Object none) {
                callback.onSuccess(new int[]{endpoint, cycleDuration});
            }

            @Override
            public void onFail(int code, String msg, Object obj) {
                callback.onFail(code, msg, obj);
            }
        };
        propertySet(mac, groupId, PropertyEnum.PROPERTY_AVAILABLE_ENDPOINT, data, reply,
                answer -> new int[]{answer[0] & 0xFF, answer.length >= 3 ? u16(answer, 1) : 0});
    }

    /** Power supply method (Integer). */
    public void getPowerSupplyMethod(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_POWER_SUPPLY_METHOD, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void setPowerSupplyMethod(String mac, int method, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_POWER_SUPPLY_METHOD, new byte[]{(byte) method}, callback, answer -> answer[0] & 0xFF);
    }

    /** Energy used (Integer, Wh). */
    public void getEnergyConsumption(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_GET_ENERGY_CONSUMPTION, new byte[0], callback,
                data -> (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24);
    }

    /** Illumination state (Integer) of a light sensor device. */
    public void getIlluminationState(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_GET_ILLUMINATIONSTATE, new byte[0], callback, data -> data[0] & 0xFF);
    }

    /** Filament lamp mode (Integer). */
    public void getFilamentLampMode(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_FILAMENT_LAMP_MODE, new byte[0], callback, data -> data[0] & 0xFF);
    }

    /** Sets the filament lamp mode of a device, or of a group's devices; answers the mode (Integer). */
    public void setFilamentLampMode(String mac, String groupId, int mode, MeshCustomcmdCallback callback) {
        propertySet(mac, groupId, PropertyEnum.PROPERTY_FILAMENT_LAMP_MODE, new byte[]{(byte) mode}, callback, answer -> answer[0] & 0xFF);
    }

    /** Gives the node at meshAddress its device index for private group control; answers the index (Integer). */
    public void setPrivateDeviceIndex(int meshAddress, int deviceIndex, MeshCustomcmdCallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, meshAddress);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found", null);
            return;
        }
        propertySet(node.macAddress, "", PropertyEnum.PROPERTY_PRIVATE_DEVICE_INDEX, new byte[]{(byte) deviceIndex}, callback, answer -> {
            int index = answer[0] & 0xFF;
            DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(node.macAddress);
            info.cachePrivateGroupControlInfo.deviceIndex = index;
            DeviceInfoFileCacheInstance.getInstance().put(node.macAddress, info);
            return index;
        });
    }

    // =========================================================================================
    // effects

    /**
     * Preset effect: to device mac, else to group groupId, else to every device. act 1 stores it
     * on the device with duration (seconds), act 0 runs it. A device answers after its status;
     * groups and all devices at once.
     */
    public void setEffectMode(String groupId, String mac, int effectId, int duration, int act, MeshCustomcmdCallback callback) {
        byte[] data = new byte[]{(byte) effectId, (byte) (effectId >> 8), (byte) duration, (byte) (duration >> 8), (byte) act};
        propertySet(mac, TextUtils.isEmpty(groupId) ? String.valueOf(ADDRESS_ALL) : groupId, PropertyEnum.PROPERTY_EFFECT_MODE, data, callback, answer -> null);
    }

    /** The preset effect effectId as the device keeps it (EffectModeConfig). */
    public void getEffectMode(String mac, int effectId, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_EFFECT_MODE, new byte[]{(byte) effectId, (byte) (effectId >> 8)}, callback, data -> {
            EffectModeConfig config = new EffectModeConfig();
            config.effectId = u16(data, 0);
            config.durationTime = data.length >= 4 ? u16(data, 2) : 0;
            return config;
        });
    }

    /** Links the device (or the group's devices) to a group: act, and the group's address. */
    public void performEffectLinkage(String mac, int act, String groupId, MeshCustomcmdCallback callback) {
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, parseInt(groupId, -1));
        int groupAddress = group == null ? 0 : group.address;
        propertySet(mac, groupId, PropertyEnum.PROPERTY_IPL_LINKAGE, new byte[]{(byte) act, (byte) groupAddress, (byte) (groupAddress >> 8)},
                callback, answer -> null);
    }

    /** The device's linkage: int[]{action, group address}. */
    public void getEffectLinkage(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_IPL_LINKAGE, new byte[0], callback, data -> new int[]{data[0] & 0xFF, u16(data, 1)});
    }

    /** The custom effect running on the device (Integer; 0xFF for none). */
    public void getCurrentCustomEffectMode(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_CUSTOM_EFFECT_MODE, new byte[0], callback, data -> data[0] & 0xFF);
    }

    /** Runs a custom effect on a device or a group. */
    public void setCustomEffectMode(CustomEffectMode mode, MeshCustomcmdCallback callback) {
        propertySet(mode.mac, mode.groupId, PropertyEnum.PROPERTY_CUSTOM_EFFECT_MODE, new byte[]{(byte) mode.effectId}, callback, answer -> answer[0] & 0xFF);
    }

    /**
     * The device's play list: enable, time per entry (seconds), effect ids, direction. Answers it
     * back as {playListEnable, playList:{time, list, direction}}.
     */
    public void setPlayList(String mac, boolean enable, int time, List<Integer> list, int direction, MeshCustomcmdCallback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(enable ? 1 : 0);
        data.write(time);
        data.write(time >> 8);
        data.write(direction);
        data.write(list.size());
        for (int id : list) {
            data.write(id);
            data.write(id >> 8);
        }
        propertySet(mac, "", PropertyEnum.PROPERTY_PLAY_LIST, data.toByteArray(), callback, SIGMesh::playList);
    }

    /** The device's play list, as setPlayList answers it; readAll asks for every entry. */
    public void getPlayList(String mac, boolean readAll, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_PLAY_LIST, new byte[]{(byte) (readAll ? 1 : 0)}, callback, SIGMesh::playList);
    }

    private static Object playList(byte[] data) throws JSONException {
        JSONArray list = new JSONArray();
        int count = data[4] & 0xFF;
        for (int k = 0; k < count && 5 + 2 * k + 1 < data.length; k++) {
            list.put(u16(data, 5 + 2 * k));
        }
        return new JSONObject().put("playListEnable", data[0] != 0)
                .put("playList", new JSONObject().put("time", u16(data, 1)).put("list", list).put("direction", data[3] & 0xFF));
    }

    /** Stores a smart rule on its device. */
    public void setSmartRule(RoutineRule rule, MeshCustomcmdCallback callback) {
        propertySet(rule.mac, "", PropertyEnum.PROPERTY_SMART, new byte[]{SMART_SET, (byte) rule.smartId, (byte) rule.enable}, callback, answer -> null);
    }

    public void removeSmartRule(int smartId, String mac, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_SMART, new byte[]{SMART_REMOVE, (byte) smartId, 0}, callback, answer -> null);
    }

    public void setSmartRuleEnable(int smartId, String mac, int enable, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_SMART, new byte[]{SMART_ENABLE, (byte) smartId, (byte) enable}, callback, answer -> null);
    }

    /** Daylight saving time of a device: enable and offset in minutes. */
    public void setDST(DSTRule rule, MeshCustomcmdCallback callback) {
        propertySet(rule.mac, "", PropertyEnum.PROPERTY_DST, new byte[]{(byte) rule.enable, (byte) rule.offset, (byte) (rule.offset >> 8)}, callback, answer -> null);
    }

    // =========================================================================================
    // sensors and security

    /** How long (seconds) a sensor light keeps a manual setting before sensing again (Integer). */
    public void getTemporaryControlDuration(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_TEMPORARY_CONTROL_DURATION, new byte[0], callback, data -> u16(data, 0));
    }

    public void setTemporaryControlDuration(String mac, int duration, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_TEMPORARY_CONTROL_DURATION, new byte[]{(byte) duration, (byte) (duration >> 8)},
                callback, answer -> u16(answer, 0));
    }

    /** Sensitivity level of the motion (PIR) sensor (Integer). */
    public void getPIRConfig(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_PIR_SENSITIVITY, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void setPIRConfig(String mac, int level, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_PIR_SENSITIVITY, new byte[]{(byte) level}, callback, answer -> answer[0] & 0xFF);
    }

    /** State of a security device (Integer: 1 armed, 0 disarmed). */
    public void getAlarmStatus(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_ALARM_STATUS, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void setAlarmStatus(String mac, int status, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_ALARM_STATUS, new byte[]{(byte) status}, callback, answer -> answer[0] & 0xFF);
    }

    /** Whether the single-capped alarm of a lamp is on (Integer onOff). */
    public void getSingleCappedAlarm(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_SINGLE_CAPPED_ALARM, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void setSingleCappedAlarm(String mac, int onOff, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_SINGLE_CAPPED_ALARM, new byte[]{(byte) onOff}, callback, answer -> answer[0] & 0xFF);
    }

    /** Security alarm of a device (Integer enable). */
    public void getSecurityAlarm(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_SECURITY_ALARM, new byte[0], callback, data -> data[0] & 0xFF);
    }

    /** Arms (enable 1) or cancels (0) the security alarm of a device or of a group's devices. */
    public void setSecurityAlarm(String mac, String groupId, int enable, MeshCustomcmdCallback callback) {
        propertySet(mac, groupId, PropertyEnum.PROPERTY_SECURITY_ALARM, new byte[]{(byte) enable}, callback, answer -> answer[0] & 0xFF);
    }

    /** Energy-saving mode (Integer). */
    public void getEnergyMode(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_ENERGY_SAVE_MODE, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void setEnergyMode(String mac, String groupId, int mode, MeshCustomcmdCallback callback) {
        propertySet(mac, groupId, PropertyEnum.PROPERTY_ENERGY_SAVE_MODE, new byte[]{(byte) mode}, callback, answer -> answer[0] & 0xFF);
    }

    /** Whether the wall washer light source is on (Integer onOff). */
    public void getWallWasherLightStatus(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_WALL_WASHER_LIGHT_STATUS, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void controlWallWasherLight(String mac, String groupId, int onOff, MeshCustomcmdCallback callback) {
        propertySet(mac, groupId, PropertyEnum.PROPERTY_WALL_WASHER_LIGHT_STATUS, new byte[]{(byte) onOff}, callback, answer -> answer[0] & 0xFF);
    }

    /** The detection mode a sensor light runs (Integer). */
    public void getCurrentDetectionMode(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_DETECTION_MODE, new byte[0], callback, data -> data[0] & 0xFF);
    }

    public void setCurrentDetectionMode(String mac, int mode, MeshCustomcmdCallback callback) {
        propertySet(mac, "", PropertyEnum.PROPERTY_DETECTION_MODE, new byte[]{(byte) mode}, callback, answer -> answer[0] & 0xFF);
    }

    /** The settings the device keeps for detection mode mode (DetectMode). */
    public void getDetectionModeParams(String mac, int mode, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_DETECTION_MODE_NEW, new byte[]{(byte) mode}, callback, data -> detectMode(mac, data));
    }

    /** Stores the settings of one detection mode on detectMode.mac (spans already converted); answers them back. */
    public void setDetectionMode(DetectMode detectMode, MeshCustomcmdCallback callback) {
        byte[] data = new byte[]{(byte) detectMode.mode, (byte) detectMode.duration, (byte) (detectMode.duration >> 8), (byte) detectMode.lum,
                (byte) detectMode.startMinute, (byte) (detectMode.startMinute >> 8), (byte) detectMode.endMinute, (byte) (detectMode.endMinute >> 8),
                (byte) detectMode.ecoStartMinute, (byte) (detectMode.ecoStartMinute >> 8), (byte) detectMode.ecoEndMinute, (byte) (detectMode.ecoEndMinute >> 8)};
        propertySet(detectMode.mac, "", PropertyEnum.PROPERTY_DETECTION_MODE_NEW, data, callback, answer -> detectMode(detectMode.mac, answer));
    }

    /** mode, duration (2), lum, then start, end, eco start, eco end (minutes of the day, 2 each). */
    private static DetectMode detectMode(String mac, byte[] data) {
        DetectMode mode = new DetectMode();
        mode.mac = mac;
        mode.mode = data[0] & 0xFF;
        mode.duration = u16(data, 1);
        mode.lum = data.length > 3 ? data[3] & 0xFF : 0;
        if (data.length >= 12) {
            mode.startMinute = u16(data, 4);
            mode.endMinute = u16(data, 6);
            mode.ecoStartMinute = u16(data, 8);
            mode.ecoEndMinute = u16(data, 10);
            mode.timeSpan = span(mode.startMinute, mode.endMinute);
            mode.ecoTimeSpan = span(mode.ecoStartMinute, mode.ecoEndMinute);
        }
        return mode;
    }

    /** "HH:mm-HH:mm"; empty for all day (start == end). */
    private static String span(int start, int end) {
        return start == end ? "" : String.format(java.util.Locale.US, "%02d:%02d-%02d:%02d", start / 60, start % 60, end / 60, end % 60);
    }

    // =========================================================================================
    // timers and countdown

    /** Countdown: enable, type (what happens at the end), remaining seconds; answers int[]{enable, type, remaining}. */
    public void setCountDown(String mac, boolean enable, int type, int remainTime, MeshCustomcmdCallback callback) {
        byte[] data = new byte[]{(byte) (enable ? 1 : 0), (byte) type, (byte) remainTime, (byte) (remainTime >> 8), (byte) (remainTime >> 16), (byte) (remainTime >> 24)};
        propertySet(mac, "", PropertyEnum.PROPERTY_COUNT_DOWN, data, callback, SIGMesh::countDown);
    }

    /** The running countdown, as setCountDown answers it. */
    public void getCountDown(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_COUNT_DOWN, new byte[0], callback, SIGMesh::countDown);
    }

    private static Object countDown(byte[] data) {
        return new int[]{data[0] & 0xFF, data[1] & 0xFF, u16(data, 2) | u16(data, 4) << 16};
    }

    // =========================================================================================
    // battery

    /** Battery level, charge and mains state (BatteryBean); kept in the device cache. */
    public void getBattery(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_BATTERY, new byte[0], callback, data -> cacheBattery(mac, data, "read from device"));
    }

    private static DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean cacheBattery(String mac, byte[] data, String desc) {
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
        DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean battery = new DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean();
        battery.battery = data[0] & 0xFF;
        battery.chargeState = data.length > 1 && data[1] != (byte) 0xFF ? data[1] & 0xFF : -1;
        battery.acState = data.length > 2 ? data[2] & 0xFF : 0;
        battery.desc = desc;
        info.cacheBattery = battery;
        DeviceInfoFileCacheInstance.getInstance().put(mac, info);
        return battery;
    }

    /** The cached battery states of macs: [{mac, battery, chargeState, acState, time}], without asking the devices. */
    public void getCacheBatterys(JSONArray macs, MeshCustomcmdCallback callback) {
        JSONArray result = new JSONArray();
        try {
            for (int k = 0; k < macs.length(); k++) {
                String mac = macs.optString(k);
                DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac);
                if (info == null || info.cacheBattery == null || info.cacheBattery.battery < 0) {
                    continue;
                }
                DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean battery = info.cacheBattery;
                JSONObject item = new JSONObject().put("mac", mac).put("battery", battery.battery).put("acState", battery.acState).put("time", battery.time);
                if (battery.chargeState != -1) {
                    item.put("chargeState", battery.chargeState);
                }
                result.put(item);
            }
        } catch (JSONException e) {
            callback.onFail(-1, e.getMessage(), null);
            return;
        }
        callback.onSuccess(result);
    }

    /**
     * One page of the device's charge records from record index: total (2), first index (2),
     * count, then per record its time (4, Unix seconds), voltage, battery, solar panel voltage,
     * on/off, dimming and light duration (2).
     */
    public void getBatteryChargeRecord(String mac, int index, MeshCustomcmdCallback<BatteryChargeRecordResponseWrap> callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_CHARGE_BATTERY_RECORD, new byte[]{(byte) index, (byte) (index >> 8)}, (MeshCustomcmdCallback) callback, data -> {
            BatteryChargeRecordResponseWrap wrap = new BatteryChargeRecordResponseWrap();
            wrap.mac = mac;
            wrap.total = u16(data, 0);
            wrap.index = u16(data, 2);
            int count = data[4] & 0xFF;
            wrap.recordList = new ArrayList<>();
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            for (int k = 0, at = 5; k < count && at + 11 <= data.length; k++, at += 11) {
                BatteryChargeRecord record = new BatteryChargeRecord();
                record.mac = mac;
                record.time = (u16(data, at) | (long) u16(data, at + 2) << 16);
                record.recordTime = format.format(new java.util.Date(record.time * 1000));
                record.voltage = data[at + 4] & 0xFF;
                record.battery = data[at + 5] & 0xFF;
                record.solarPanelVoltage = data[at + 6] & 0xFF;
                record.onoff = data[at + 7] & 0xFF;
                record.diming = data[at + 8] & 0xFF;
                record.lightDuration = u16(data, at + 9);
                wrap.recordList.add(record);
            }
            wrap.recordSize = wrap.recordList.size();
            return wrap;
        });
    }

    // =========================================================================================
    /**
     * Stores the timer on each of its devices (at the device's timer address), one command at a
     * time through the TimerCtrlAdapter. Answers Boolean allSuccess once every device answered;
     * fails when none did.
     */
    public void setTimer(TimerBean timerBean, MeshCustomcmdCallback callback) {
        timerCommand(timerBean, callback, true);
    }

    /** Deletes the timer from each of its devices; answers like setTimer. */
    public void removeTimer(TimerBean timerBean, MeshCustomcmdCallback callback) {
        timerCommand(timerBean, callback, false);
    }

    /** The smart (timer) data of CmdCtrl.setSmartV3: enable, repeat days, hour, minute, then the action type and its parameters. */
    public static byte[] smartV3Data(int timerAddress, TimerBean timerBean) {
        byte[] action = timerBean.toActionParams();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(SMART_SET);
        data.write(timerAddress);
        data.write(timerBean.enable ? 1 : 0);
        data.write(timerBean.repeat);
        data.write(timerBean.hour);
        data.write(timerBean.minute);
        data.write(action == null || timerBean.action == null ? 0 : timerBean.action.type);
        if (action != null) {
            data.write(action, 0, action.length);
        }
        return data.toByteArray();
    }

    public static byte[] smartV3RemoveData(int timerAddress) {
        return new byte[]{SMART_REMOVE, (byte) timerAddress};
    }

    /** Sets a vendor property on the node at meshAddress and waits for its answer (null data to the callback). */
    public void setProperty(int meshAddress, PropertyEnum property, byte[] data, MeshCustomcmdCallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, meshAddress);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found:" + meshAddress, null);
            return;
        }
        propertyRequest(node, Opcode.VD_PROPERTY_SET, property, data, callback, answer -> null);
    }

    private void timerCommand(TimerBean timerBean, MeshCustomcmdCallback callback, boolean set) {
        final int total = timerBean.devices.size();
        if (total == 0) {
            callback.onFail(CODE_NOT_FOUND, "timer has no devices", null);
            return;
        }
        if (timerCtrlAdapter == null) {
            timerCtrlAdapter = new TimerCtrlAdapter(this, new CmdCtrl());
        }
        final int[] answered = new int[2]; // answers, successes
        for (TimerBean.Device device : timerBean.devices) {
            MeshCustomcmdCallback deviceCallback = new MeshCustomcmdCallback() {
                @Override
                public void onSuccess(Object data) {
                    done(true, 0, null);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    MeshLog.w("timer on " + device.mac + " failed:" + msg);
                    done(false, code, msg);
                }

                private void done(boolean success, int code, String msg) {
                    answered[0]++;
                    if (success) {
                        answered[1]++;
                    }
                    if (answered[0] == total) {
                        if (answered[1] == 0) {
                            callback.onFail(code, msg, null);
                        } else {
                            callback.onSuccess(answered[1] == total);
                        }
                    }
                }
            };
            NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, device.mac);
            if (node == null) {
                deviceCallback.onFail(CODE_NOT_FOUND, "node not found:" + device.mac, null);
            } else if (set) {
                timerCtrlAdapter.setTimer(node, device.timerAddress, timerBean, deviceCallback);
            } else {
                timerCtrlAdapter.removeTimer(node, device.timerAddress, timerBean, deviceCallback);
            }
        }
    }

    // music rhythm

    /** setRhythmEnable for the devices macs by private group control, with what they do when it stops (null: keep the last frame). */
    public void setRhythmEnableV3(Set<String> macs, byte enable, RhythmStopAttrBean stopAttr) {
        for (String mac : macs) {
            rhythmStatus.put(plainMac(mac), (int) enable);
        }
        sendPrivateGroup(deviceIndexes(macs), new MusicRhythmSetEnablePayload(stopAttr, enable).getPayload());
    }

    /**
     * One rhythm frame for the first-generation lights of device mac or group groupId: dimming,
     * R, G, B and fading (in 100 ms) of the frame's first effect {dimming, color, fading}.
     */
    public void setRhythmV1(String mac, String groupId, JSONObject params) {
        JSONObject effect = firstEffect(params);
        if (effect == null) {
            return;
        }
        int color = effect.optInt("color");
        sendPropertyTo(mac, groupId, PropertyEnum.PROPERTY_RHYTHM_V1, new byte[]{(byte) effect.optInt("dimming"),
                (byte) (color >> 16), (byte) (color >> 8), (byte) color, (byte) (effect.optInt("fading") / 100)});
    }

    /** One frame of the asynchronous rhythm: effect count, then dimming, R, G, B, fading of each effect. */
    public void setAsyncRhythmV2(String mac, String groupId, JSONObject params) {
        JSONArray effects = params.optJSONArray("effects");
        if (effects == null || effects.length() == 0) {
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(effects.length());
        for (int k = 0; k < effects.length(); k++) {
            JSONObject effect = effects.optJSONObject(k);
            int color = effect == null ? 0 : effect.optInt("color");
            data.write(effect == null ? 0 : effect.optInt("dimming"));
            data.write(color >> 16);
            data.write(color >> 8);
            data.write(color);
            data.write(effect == null ? 0 : effect.optInt("fading") / 100);
        }
        sendPropertyTo(mac, groupId, PropertyEnum.PROPERTY_RHYTHM_V2, data.toByteArray());
    }

    /** One frame for V3 lights (MusicRhythmV3Payload: mode and share, brightness, colour, fading). */
    public void setRhythmV3(String mac, String groupId, JSONObject params) {
        byte[] payload = new MusicRhythmV3Payload(params).getPayload();
        if (payload != null) {
            sendPropertyTo(mac, groupId, PropertyEnum.PROPERTY_RHYTHM_V3, Arrays.copyOfRange(payload, 2, payload.length));
        }
    }

    /** setRhythmV3 for the devices devices (device indexes, or macs) by private group control. */
    public void setRhythmV4_PrivateGroupControl(Set devices, JSONObject params) {
        byte[] payload = new MusicRhythmV3Payload(params).getPayload();
        if (payload != null) {
            sendPrivateGroup(deviceIndexes(devices), payload);
        }
    }

    /** Turns the rhythm on (1) or off (0) on device mac or group groupId; answers the state (Integer). */
    public void setRhythmEnable(String mac, String groupId, byte enable, MeshCustomcmdCallback callback) {
        rhythmStatus.put(TextUtils.isEmpty(mac) ? "group:" + groupId : plainMac(mac), (int) enable);
        propertySet(mac, groupId, PropertyEnum.PROPERTY_RHYTHM_STATUS, new byte[]{enable}, callback, answer -> answer[0] & 0xFF);
    }

    /** What the device (or the group's devices) does when its rhythm stops. */
    public void setVoiceRhythmStopAttr(RhythmStopAttrBean stopAttr, MeshCustomcmdCallback callback) {
        byte[] params = stopAttr.getActionParams();
        byte[] data = new byte[1 + stopAttr.getActionLen()];
        data[0] = stopAttr.getAction();
        System.arraycopy(params, 0, data, 1, stopAttr.getActionLen());
        propertySet(stopAttr.mac, TextUtils.isEmpty(stopAttr.groupId) && TextUtils.isEmpty(stopAttr.mac) ? String.valueOf(ADDRESS_ALL) : stopAttr.groupId,
                PropertyEnum.PROPERTY_RHYTHM_STOP_ATTR, data, callback, answer -> null);
    }

    /** One colour of the rhythm theme: its offset, the colour count and the colour's R, G, B. */
    public void setRhythmTheme(String mac, String groupId, int[] theme, int offset) {
        int color = theme[offset];
        sendPropertyTo(mac, groupId, PropertyEnum.PROPERTY_SET_RHYTHM_THEME,
                new byte[]{(byte) offset, (byte) theme.length, (byte) (color >> 16), (byte) (color >> 8), (byte) color});
    }

    /** The whole rhythm theme for the devices (device indexes, or macs) by private group control. */
    public void setRhythmThemeV3(Set devices, int[] theme) {
        sendPrivateGroup(deviceIndexes(devices), new MusicRhythmSetThemePayload(theme).getPayload());
    }

    /** The rhythm state last set for mac: its own, else that of group groupId (1 on, 0 off). */
    public int getRhythmStatusForMac(String groupId, String mac) {
        Integer status = rhythmStatus.get(plainMac(mac));
        if (status == null) {
            status = rhythmStatus.get("group:" + groupId);
        }
        return status == null ? 0 : status;
    }

    /** Whether the light has the rhythm and its state: int[]{support, status}. */
    public void getLightsRhythmStatus(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_RHYTHM_STATUS, new byte[0], callback, data -> {
            rhythmStatus.put(plainMac(mac), data[0] & 0xFF);
            return new int[]{1, data[0] & 0xFF};
        });
    }

    private static JSONObject firstEffect(JSONObject params) {
        JSONArray effects = params.optJSONArray("effects");
        return effects == null ? null : effects.optJSONObject(0);
    }

    // =========================================================================================
    // DIY rhythm

    /** Makes the device show itself (it blinks) so the user can place it in the DIY rhythm. */
    public void findDiyRhythmDevice(String mac) {
        sendPropertyTo(mac, "", PropertyEnum.PROPERTY_DIY_RHYTHM_FIND_DEVICE, new byte[]{1});
    }

    /**
     * Which devices play DIY rhythms: the whole answer {code, data:[{mac, support, status}]}, once
     * every device answered (a device that does not answer has no support).
     */
    public void getDiyRhythmSupport(String[] macs, MeshCustomcmdCallback callback) {
        final JSONArray result = new JSONArray();
        final int[] answered = new int[1];
        if (macs.length == 0) {
            callback.onSuccess(BaseResp.generatorSuccessResp(result));
            return;
        }
        for (String mac : macs) {
            getDiyRhythmStatus(mac, new MeshCustomcmdCallback() {
                @Override
                public void onSuccess(Object data) {
                    add(1, ((JSONObject) data).optInt("status"));
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    add(0, 0);
                }

                private void add(int support, int status) {
                    try {
                        result.put(new JSONObject().put("mac", mac).put("support", support).put("status", status));
                    } catch (JSONException e) {
                        MeshLog.e("diy support json:" + e.getMessage());
                    }
                    if (++answered[0] == macs.length) {
                        callback.onSuccess(BaseResp.generatorSuccessResp(result));
                    }
                }
            });
        }
    }

    /** Whether the device plays a DIY rhythm now: {mac, status} (1 playing). */
    public void getDiyRhythmStatus(String mac, MeshCustomcmdCallback callback) {
        propertyGet(mac, PropertyEnum.PROPERTY_DIY_RHYTHM_STATUS, new byte[0], callback,
                data -> new JSONObject().put("mac", mac).put("status", data[0] & 0xFF));
    }

    /** Stops the DIY rhythm of group groupId (every device for an unknown group). */
    public void stopDiyRhythm(String groupId) {
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, parseInt(groupId, -1));
        sendProperty(group == null ? ADDRESS_ALL : group.address, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_STOP, new byte[]{1});
    }

    /** Stops light show lightShowId on the devices deviceIndexes by private group control. */
    public void stopDiyRhythmV3(int lightShowId, Set<Integer> deviceIndexes) {
        sendPrivateGroup(deviceIndexes, new LightShowStopPayload(lightShowId).getPayload());
    }

    /**
     * Gives each device of orders its place in the DIY rhythm (count, place), waiting for each
     * answer: a device that fails goes to onAnyDeviceSetIndexFail; once all answered, success if
     * any device took its place. Stops sending when the helper's light show changed.
     */
    public void setDiyRhythmDeviceIndex(CheckAbortInterface helper, DiyRhythmParam.DiyRhythmDeviceOrder[] orders,
                                        DiyLightShowHelper.MeshSetDeviceIndexCallback callback) {
        if (orders == null || orders.length == 0) {
            callback.onSuccess(null);
            return;
        }
        final int total = orders.length;
        final int[] answered = new int[2]; // answers, successes
        for (DiyRhythmParam.DiyRhythmDeviceOrder order : orders) {
            if (helper.isLightShowChange()) {
                return;
            }
            propertySet(order.mac, "", PropertyEnum.PROPERTY_DIY_RHYTHM_SET_INDEX, new byte[]{(byte) total, (byte) order.order}, new MeshCustomcmdCallback() {
                @Override
                public void onSuccess(Object data) {
                    done(true, 0, null);
                }

                @Override
                public void onFail(int code, String msg, Object data) {
                    callback.onAnyDeviceSetIndexFail(order.mac, order.order);
                    done(false, code, msg);
                }

                private void done(boolean success, int code, String msg) {
                    answered[0]++;
                    if (success) {
                        answered[1]++;
                    }
                    if (answered[0] == total) {
                        if (answered[1] == 0) {
                            callback.onFail(code, msg, null);
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                }
            }, answer -> null);
        }
    }

    /**
     * Colors of effect slot index (8: the single effect) for the DIY rhythm of group address
     * address: slot, count, the colors (type, R, G, B) and the background (flag, R, G, B). Not sent
     * when the helper's light show changed meanwhile.
     */
    public void setDiyRhythmThemeColor(CheckAbortInterface helper, int address, DiyRhythmParam.DiyRhythmColor[] colors,
                                       DiyRhythmParam.DiyRhythmColor backgroundColor, int count, int index) {
        if (helper.isLightShowChange()) {
            return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int n = colors == null ? 0 : Math.min(count, colors.length);
        data.write(index);
        data.write(n);
        for (int i = 0; i < n; i++) {
            writeColor(data, colors[i].type, colors[i].color);
        }
        if (backgroundColor == null) {
            data.write(0);
        } else {
            writeColor(data, 1, backgroundColor.color);
        }
        sendProperty(address, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_SET_THEME, data.toByteArray());
    }

    private static void writeColor(ByteArrayOutputStream data, int type, int color) {
        data.write(type);
        data.write((color >> 16) & 0xFF);
        data.write((color >> 8) & 0xFF);
        data.write(color & 0xFF);
    }

    /** Resends a device's DIY rhythm place (count, place) that failed before; no answer awaited. */
    public void setDiyRhythmDeviceIndex(NodeInfo node, int count, int index) {
        sendProperty(node.meshAddress, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_SET_INDEX, new byte[]{(byte) count, (byte) index});
    }

    /** Places of the devices (device index, place) for the DIY rhythm of group address meshAddr. */
    public void setDiyRhythmDeviceIndexV2(int meshAddr, DiyRhythmParam.DiyRhythmDeviceOrder[] orders) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(orders.length);
        for (DiyRhythmParam.DiyRhythmDeviceOrder order : orders) {
            data.write(order.deviceIndex);
            data.write(order.order);
        }
        sendProperty(meshAddr, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_SET_INDEX_V2, data.toByteArray());
    }

    /** Light show lightShowId: places of the devices, for the devices deviceIndexes. */
    public void setDiyRhythmDeviceIndexV3(int lightShowId, DiyRhythmParam.DiyRhythmDeviceOrder[] orders, Set<Integer> deviceIndexes) {
        sendPrivateGroup(deviceIndexes, new LightShowSetDeviceIndexPayload(lightShowId, orders).getPayload());
    }

    /** Stores the effect at slot index of the autoplay list of group address address. */
    public void saveDiyRhythmAutoPlay(int address, DiyRhythmParam param, int index) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(index);
        byte[] effect = effectBytes(param, false);
        data.write(effect, 0, effect.length);
        sendProperty(address, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_ADD_PRESET, data.toByteArray());
    }

    /** saveDiyRhythmAutoPlay for the lights of the shared light arrays (same message). */
    public void saveDiyRhythmAutoPlayV2(int meshAddr, DiyRhythmParam param, int index) {
        saveDiyRhythmAutoPlay(meshAddr, param, index);
    }

    /** Light show lightShowId: stores the effect list for autoplay on the devices deviceIndexes. */
    public void saveDiyRhythmAutoPlayV3(int lightShowId, DiyRhythmParam[] effectList, Set<Integer> deviceIndexes) {
        sendPrivateGroup(deviceIndexes, new LightShowExecuteOrSavePayload(lightShowId, false, effectList).getPayload());
    }

    /** Starts the autoplay of the stored list on group address address, in the comb's play order. */
    public void startDiyRhythmAutoPlay(int address, DiyRhythmParamComb comb) {
        byte[] payload = new LightShowAutoPlayExecutePayload(0, comb).getPayload();
        // without the private group header (0x00, command, light show id)
        sendProperty(address, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_COMB_START, Arrays.copyOfRange(payload, 4, payload.length));
    }

    /** Light show lightShowId: starts the autoplay on the devices deviceIndexes. */
    public void startDiyRhythmAutoPlayV3(int lightShowId, DiyRhythmParamComb comb, Set<Integer> deviceIndexes) {
        sendPrivateGroup(deviceIndexes, new LightShowAutoPlayExecutePayload(lightShowId, comb).getPayload());
    }

    /** Plays the single effect param on group address address. */
    public void startDiyRhythmEffect(int address, DiyRhythmParam param) {
        sendProperty(address, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_START, effectBytes(param, true));
    }

    /** startDiyRhythmEffect for the lights of the shared light arrays. */
    public void startDiyRhythmEffectV2(int meshAddr, DiyRhythmParam param) {
        sendProperty(meshAddr, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_DIY_RHYTHM_START_V2, effectBytes(param, true));
    }

    /** Light show lightShowId: plays the single effect param on the devices deviceIndexes. */
    public void startDiyRhythmEffectV3(int lightShowId, DiyRhythmParam param, Set<Integer> deviceIndexes) {
        sendPrivateGroup(deviceIndexes, new LightShowExecuteOrSavePayload(lightShowId, true, new DiyRhythmParam[]{param}).getPayload());
    }

    /** One effect's bytes (settings, then colors) as the light show payload writes them, without its header. */
    private static byte[] effectBytes(DiyRhythmParam param, boolean execute) {
        byte[] payload = new LightShowExecuteOrSavePayload(0, execute, new DiyRhythmParam[]{param}).getPayload();
        // header: 0x00, command, light show id (2), effect count
        return Arrays.copyOfRange(payload, 5, payload.length);
    }

    // =========================================================================================
    // light effect frames (Lua effects): prepared on the directly connected node, which relays
    // them to the devices of the session

    /** Opens session sessionId: each device (mesh address, count, its pixel indexes). */
    public void startSCR(int sessionId, List<PixelIndex> pixelIndexList, MeshCustomcmdCallback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeLe(data, sessionId, 4);
        data.write(pixelIndexList.size());
        for (PixelIndex pixel : pixelIndexList) {
            writeLe(data, pixel.meshAddr, 2);
            data.write(pixel.len);
            if (pixel.indexValues != null) {
                data.write(pixel.indexValues, 0, pixel.indexValues.length);
            }
        }
        directRequest(PropertyEnum.PROPERTY_LIGHT_EFFECT_START_SCR, data.toByteArray(), callback);
    }

    /** Announces the frame upload: package count (2), total bytes (2), bytes per package. */
    public void startPrepareFrames(int pkgCount, int dataSize, int pkgSize, MeshCustomcmdCallback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeLe(data, pkgCount, 2);
        writeLe(data, dataSize, 2);
        data.write(pkgSize);
        directRequest(PropertyEnum.PROPERTY_LIGHT_EFFECT_START_PREPARE_FRAMES, data.toByteArray(), callback);
    }

    /**
     * One package of RGB565 frame data: package index (2), last flag, the bytes. Only the last
     * package is answered (for the whole upload); the others go unacknowledged.
     */
    public void prepareRGB565Frames(int pkgIndex, byte[] pkgData, boolean isLast, MeshCustomcmdCallback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeLe(data, pkgIndex, 2);
        data.write(isLast ? 1 : 0);
        data.write(pkgData, 0, pkgData.length);
        if (!isLast) {
            if (!connected || !sendPropertyTo(lastDirectMac, "", PropertyEnum.PROPERTY_LIGHT_EFFECT_FREPARE_RGB_565_FRAMES, data.toByteArray())) {
                callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", null);
            }
            return;
        }
        directRequest(PropertyEnum.PROPERTY_LIGHT_EFFECT_FREPARE_RGB_565_FRAMES, data.toByteArray(), callback);
    }

    /** Starts playing the prepared frames of session sessionId: pixel count (2), frame duration in ms (2). */
    public void startBLEMeshFrames(int sessionId, int pixelCount, long frameDuration, MeshCustomcmdCallback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeLe(data, sessionId, 4);
        writeLe(data, pixelCount, 2);
        writeLe(data, (int) frameDuration, 2);
        directRequest(PropertyEnum.PROPERTY_LIGHT_EFFECT_START_BLEMESH_FRAMES, data.toByteArray(), callback);
    }

    /**
     * Plays frameCount frames of session sessionId on every device (segmented pixels: step, first
     * index, pixel count, frame duration); the devices know their pixels from startSCR, so
     * pixelIndexList only shows in the log.
     */
    public void runBLEMeshFrames(int sessionId, int pixelIndexInterval, int pixelIndexStart, int pixelCount, long frameDuration,
                                 int frameCount, List<PixelIndex> pixelIndexList) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeLe(data, sessionId, 4);
        data.write(pixelIndexInterval);
        writeLe(data, pixelIndexStart, 2);
        writeLe(data, pixelCount, 2);
        writeLe(data, (int) frameDuration, 2);
        writeLe(data, frameCount, 2);
        MeshLog.d("runBLEMeshFrames session " + sessionId + " on " + pixelIndexList);
        sendProperty(ADDRESS_ALL, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_LIGHT_EFFECT_RUN_BLEMESH_FRAMES, data.toByteArray());
    }

    /** Stops the frames of session sessionId (0xFFFFFFFF: any session) on every device. */
    public void stopBleMeshFrames(long sessionId) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeLe(data, (int) sessionId, 4);
        sendProperty(ADDRESS_ALL, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_LIGHT_EFFECT_STOP_BLEMESH_FRAMES, data.toByteArray());
    }

    /**
     * A frame command to the directly connected node, answered by it with a status (0 done, else
     * the node's error code, failing with it); a timeout fails with code -1.
     */
    private void directRequest(PropertyEnum property, byte[] data, MeshCustomcmdCallback callback) {
        String direct = lastDirectMac;
        if (!connected || TextUtils.isEmpty(direct)) {
            callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", null);
            return;
        }
        propertySet(direct, "", property, data, new MeshCustomcmdCallback() {
            @Override
            public void onSuccess(Object answer) {
                byte[] status = (byte[]) answer;
                if (status.length > 0 && status[0] != 0) {
                    callback.onFail(status[0] & 0xFF, property.desc + " refused", answer);
                    return;
                }
                callback.onSuccess(answer);
            }

            @Override
            public void onFail(int code, String msg, Object answer) {
                callback.onFail(code == CODE_TIMEOUT ? -1 : code, msg, answer);
            }
        }, answer -> answer);
    }

    private static void writeLe(ByteArrayOutputStream data, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            data.write((value >> (8 * i)) & 0xFF);
        }
    }

    // =========================================================================================
    // firmware upgrade

    /**
     * Upgrades the device mac with the firmware at url: downloads it, then sends it in blocks
     * (offset (4), total size (4), data) that the device answers one by one; reports progress with
     * the minutes left, and success after the last block.
     */
    public void OTAUpgrade(String url, String mac, MeshOTACallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found", mac);
            return;
        }
        if (!connected) {
            callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", mac);
            return;
        }
        executorTask(() -> {
            byte[] firmware;
            try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("http " + response.code());
                }
                firmware = response.body().bytes();
            } catch (Exception e) {
                MeshLog.e("OTA download " + url + " failed:" + e.getMessage());
                mainHandler.post(() -> callback.onFail(-1, "firmware download failed:" + e.getMessage(), mac));
                return;
            }
            mainHandler.post(() -> {
                callback.onStage(1);
                sendOtaBlock(node, firmware, 0, SystemClock.uptimeMillis(), callback);
            });
        });
    }

    private void sendOtaBlock(NodeInfo node, byte[] firmware, int offset, long startTime, MeshOTACallback callback) {
        int size = Math.min(OTA_BLOCK_SIZE, firmware.length - offset);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(CmdCtrl.int2ByteArr(offset, 4), 0, 4);
        data.write(CmdCtrl.int2ByteArr(firmware.length, 4), 0, 4);
        data.write(firmware, offset, size);
        byte[] params = data.toByteArray();
        byte[] message = new byte[2 + params.length];
        message[0] = (byte) PropertyEnum.PROPERTY_MESH_OTA_BLOB_DATA.propertyId;
        message[1] = (byte) (PropertyEnum.PROPERTY_MESH_OTA_BLOB_DATA.propertyId >> 8);
        System.arraycopy(params, 0, message, 2, params.length);
        request(node.meshAddress, Opcode.VD_PROPERTY_SET, message, Opcode.VD_PROPERTY_STATUS, PropertyEnum.PROPERTY_MESH_OTA_BLOB_DATA.propertyId,
                RESPONSE_TIMEOUT_MS, answer -> {
                    byte[] p = answer.getParams();
                    int acked = u16(p, 2) | u16(p, 4) << 16;
                    if (acked != offset) {
                        callback.onFail(-1, "device acked block " + acked + " for " + offset, node.macAddress);
                        return;
                    }
                    int sent = offset + size;
                    if (sent >= firmware.length) {
                        callback.onSuccess(node.macAddress);
                        return;
                    }
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    int remainMinutes = (int) (elapsed * (firmware.length - sent) / sent / 60000);
                    callback.onProgress(sent * 100 / firmware.length, node.macAddress, remainMinutes);
                    sendOtaBlock(node, firmware, sent, startTime, callback);
                }, (code, msg) -> callback.onFail(code, msg, node.macAddress));
    }

    // =========================================================================================
    // mesh OTA (batch): the distributor takes the firmware as a BLOB from MeshOTAManager, then
    // hands it on to the target devices. Each command starts with the BLOB ID (8, little-endian:
    // shortModelId above the version, as in MeshOTAManager's BLOB Transfer Start).

    /** Tells the distributor at address to get ready for param's BLOB. */
    public void startMeshOtaBlobData(int address, MeshOtaRequestParam param, MeshCustomcmdCallback callback) {
        meshOtaCommand(address, PropertyEnum.PROPERTY_MESH_OTA_BLOB_DATA, meshOtaBlobId(param.shortModelId, param.version), callback);
    }

    /**
     * Has the distributor at address hand the BLOB it took on: then whether it updates itself (1),
     * the target count (1) and the targets' addresses (2 each).
     */
    public void startMeshOtaPlan(int address, MeshOtaRequestParam param, MeshCustomcmdCallback callback) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] blobId = meshOtaBlobId(param.shortModelId, param.version);
        data.write(blobId, 0, blobId.length);
        data.write(param.distributorIsTargetDevice ? 1 : 0);
        data.write(param.targetMeshAddress.size());
        for (int target : param.targetMeshAddress) {
            writeLe(data, target, 2);
        }
        meshOtaCommand(address, PropertyEnum.PROPERTY_MESH_OTA_PLAN_START, data.toByteArray(), callback);
    }

    /** Stops the distributor at address handing on the BLOB of firmware version of shortModelId. */
    public void stopMeshOtaPlan(int address, String version, long shortModelId, MeshCustomcmdCallback callback) {
        meshOtaCommand(address, PropertyEnum.PROPERTY_MESH_OTA_PLAN_STOP, meshOtaBlobId(shortModelId, version), callback);
    }

    private static byte[] meshOtaBlobId(long shortModelId, String version) {
        long blobId = shortModelId << 32 | MeshOTAManager.getInstance().getUint16VerWithVerStr(version);
        byte[] id = new byte[8];
        for (int i = 0; i < 8; i++) {
            id[i] = (byte) (blobId >> (8 * i));
        }
        return id;
    }

    /**
     * Sends a mesh-OTA command to the distributor at address, which answers a status byte: 0
     * success, else why it refused (MeshOTAStartBlobErrorCode), passed to onFail as the code.
     */
    private void meshOtaCommand(int address, PropertyEnum property, byte[] data, MeshCustomcmdCallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, address);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, String.format("node not found:0x%04X", address), null);
            return;
        }
        propertyRequest(node, Opcode.VD_PROPERTY_SET, property, data, new MeshCustomcmdCallback() {
            @Override
            public void onSuccess(Object answer) {
                int status = (int) answer;
                if (status == 0) {
                    callback.onSuccess(status);
                } else {
                    callback.onFail(status, property.desc + " refused, status " + status, status);
                }
            }

            @Override
            public void onFail(int code, String msg, Object answer) {
                callback.onFail(code, msg, answer);
            }
        }, answer -> answer.length > 0 ? answer[0] & 0xFF : -1);
    }

    // =========================================================================================
    // shared by the commands above

    /** Sends a vendor property set without answer to device mac, else group groupId, else (groupId "65535") to all. */
    private boolean sendPropertyTo(String mac, String groupId, PropertyEnum property, byte[] data) {
        int address;
        if (!TextUtils.isEmpty(mac)) {
            NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
            address = node == null ? -1 : node.meshAddress;
        } else if (String.valueOf(ADDRESS_ALL).equals(groupId)) {
            address = ADDRESS_ALL;
        } else {
            GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, parseInt(groupId, -1));
            address = group == null ? -1 : group.address;
        }
        if (address < 0) {
            MeshLog.w(property.desc + ": no device or group " + mac + "/" + groupId);
            return false;
        }
        return sendProperty(address, Opcode.VD_PROPERTY_SET_NOACK, property, data);
    }

    /** One private-group-control payload to every device, for the devices deviceIndexes to apply. */
    private boolean sendPrivateGroup(Set<Integer> deviceIndexes, byte[] payload) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(deviceIndexes.size());
        for (int index : deviceIndexes) {
            data.write(index);
        }
        data.write(payload, 0, payload.length);
        return sendProperty(ADDRESS_ALL, Opcode.VD_PROPERTY_SET_NOACK, PropertyEnum.PROPERTY_PRIVATE_GROUP_CONTROL, data.toByteArray());
    }

    /** Device indexes of items: Integers as they are, macs by the index the device was given (setPrivateDeviceIndex). */
    private static Set<Integer> deviceIndexes(Set<?> items) {
        Set<Integer> indexes = new java.util.LinkedHashSet<>();
        for (Object item : items) {
            if (item instanceof Number) {
                indexes.add(((Number) item).intValue());
            } else if (item != null) {
                DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(String.valueOf(item));
                if (info != null && info.cachePrivateGroupControlInfo.deviceIndex > 0) {
                    indexes.add(info.cachePrivateGroupControlInfo.deviceIndex);
                }
            }
        }
        return indexes;
    }

    // =========================================================================================
    // groups

    /** Adds the group groupId to the network (or finds it); its group address, -1 when none is free. */
    public int addGroup(int groupId, String groupType) {
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, groupId);
        if (group != null) {
            group.groupType = groupType;
            saveMeshConfig();
            return group.address;
        }
        int address = meshInfo.allocateGroupAddress();
        if (address < 0) {
            return -1;
        }
        meshInfo.groups.add(new GroupInfo(groupId, address, groupType));
        saveMeshConfig();
        return address;
    }

    /** Removes the group: its members drop the subscription, the group leaves mesh.json. */
    public JSONObject removeGroup(int groupId) {
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, groupId);
        if (group == null) {
            return BaseResp.generatorSuccessResp();
        }
        for (NodeInfo node : meshInfo.nodes) {
            if (node.subList.remove(Integer.valueOf(group.address)) && connected) {
                send(node.meshAddress, Opcode.CFG_MODEL_SUB_DEL, subscriptionParams(node, group.address));
            }
        }
        meshInfo.groups.remove(group);
        saveMeshConfig();
        return BaseResp.generatorSuccessResp();
    }

    /**
     * Subscribes the device to the group. A device whose subscription list is full degrades to a
     * local group member: onSuccess with address 0.
     */
    public void addGroupMember(int groupId, String mac, final MeshGroupCallbackWrapper callback) {
        final GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, groupId);
        final NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (group == null || node == null) {
            callback.onFail(CODE_NOT_FOUND, group == null ? "group not found" : "node not found", group == null ? 0 : group.address, 0, 0);
            return;
        }
        if (callback.isOnlyCloudOnline() && !node.isOnline()) {
            callback.onFail(CODE_NOT_CONNECTED, "device offline", group.address, 0, node.meshAddress);
            return;
        }
        subscription(node, group.address, true, new MeshGroupCallback() {
            @Override
            public void onSuccess(int code, int address, int retry) {
                callback.onSuccess(code, address, retry);
            }

            @Override
            public void onFail(int code, String msg, int address, int retry, int target) {
                if (code == CODE_DEVICE_REFUSED + 0x05) {
                    callback.onDegradeToLocalGroup("device subscription list full");
                    callback.onSuccess(201, 0, retry);
                } else {
                    callback.onFail(code, msg, address, retry, target);
                }
            }
        });
    }

    public void removeGroupMember(int groupId, String mac, MeshGroupCallback callback) {
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, groupId);
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (group == null || node == null) {
            callback.onFail(CODE_NOT_FOUND, group == null ? "group not found" : "node not found", group == null ? 0 : group.address, 0, 0);
            return;
        }
        subscription(node, group.address, false, callback);
    }

    /** Unsubscribes the device from a group address, known to mesh.json or not. */
    public void removeGroupAddress(String mac, int groupAddress, MeshGroupCallback callback) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found", groupAddress, 0, 0);
            return;
        }
        subscription(node, groupAddress, false, callback);
    }

    private void subscription(final NodeInfo node, final int groupAddress, final boolean add, final MeshGroupCallback callback) {
        if (!connected) {
            callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", groupAddress, 0, node.meshAddress);
            return;
        }
        request(node.meshAddress, add ? Opcode.CFG_MODEL_SUB_ADD : Opcode.CFG_MODEL_SUB_DEL, subscriptionParams(node, groupAddress),
                Opcode.CFG_MODEL_SUB_STATUS, -1, RESPONSE_TIMEOUT_MS, message -> {
                    byte[] p = message.getParams();
                    int status = p.length > 0 ? p[0] & 0xFF : -1;
                    if (status != 0) {
                        callback.onFail(CODE_DEVICE_REFUSED + status, "subscription status 0x" + Integer.toHexString(status), groupAddress, 0, node.meshAddress);
                        return;
                    }
                    Integer address = groupAddress;
                    if (add && !node.subList.contains(address)) {
                        node.subList.add(address);
                    } else if (!add) {
                        node.subList.remove(address);
                    }
                    saveMeshConfig();
                    callback.onSuccess(200, groupAddress, 0);
                }, (code, msg) -> callback.onFail(code, msg, groupAddress, 0, node.meshAddress));
    }

    private static byte[] subscriptionParams(NodeInfo node, int groupAddress) {
        return new byte[]{(byte) node.meshAddress, (byte) (node.meshAddress >> 8), (byte) groupAddress, (byte) (groupAddress >> 8),
                (byte) SIG_MODEL_ON_OFF_SERVER, (byte) (SIG_MODEL_ON_OFF_SERVER >> 8)};
    }

    /**
     * The group addresses the device subscribes to (ArrayList of Integer), read from the device.
     * With useCache and an earlier answer cached, that answer comes after 3 s if the device is
     * slower; the device's answer removes the pending message 5203 (see GetDeviceGroupsCallback).
     */
    public void getDeviceGroups(final String mac, boolean useCache, final MeshCustomcmdCallback callback) {
        final NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found", null);
            return;
        }
        final AtomicBoolean answered = new AtomicBoolean(false);
        final ArrayList cached = useCache ? DeviceGroupsCacheInstance.getInstance().get(mac + "_getDeviceGroups") : null;
        if (cached != null) {
            DeviceGroupsCacheInstance.getInstance().postCacheHandlerMsg(MSG_DEVICE_GROUPS_FROM_CACHE, 3000, () -> {
                if (answered.compareAndSet(false, true)) {
                    callback.onSuccess(new ArrayList<>(cached));
                }
            });
        }
        if (!connected) {
            if (cached == null) {
                callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", null);
            }
            return;
        }
        request(node.meshAddress, Opcode.CFG_SIG_MODEL_SUB_GET,
                new byte[]{(byte) node.meshAddress, (byte) (node.meshAddress >> 8), (byte) SIG_MODEL_ON_OFF_SERVER, (byte) (SIG_MODEL_ON_OFF_SERVER >> 8)},
                Opcode.CFG_SIG_MODEL_SUB_LIST, -1, RESPONSE_TIMEOUT_MS, message -> {
                    byte[] p = message.getParams();
                    ArrayList<Integer> addresses = new ArrayList<>();
                    for (int at = 5; at + 1 < p.length; at += 2) {
                        addresses.add(u16(p, at));
                    }
                    if (!node.subList.equals(addresses)) {
                        node.subList = new ArrayList<>(addresses);
                        saveMeshConfig();
                    }
                    if (answered.compareAndSet(false, true)) {
                        callback.onSuccess(addresses);
                    }
                }, (code, msg) -> {
                    if (cached == null && answered.compareAndSet(false, true)) {
                        callback.onFail(code, msg, null);
                    }
                });
    }

    /** Unicast addresses of the group's member devices. */
    public List getNodeAddressByGroupId(String groupId) {
        List<Integer> addresses = new ArrayList<>();
        GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, parseInt(groupId, -1));
        if (group != null) {
            for (NodeInfo node : meshInfo.nodes) {
                if (node.subList.contains(group.address)) {
                    addresses.add(node.meshAddress);
                }
            }
        }
        return addresses;
    }

    public boolean meshGroupExist(int groupId) {
        return LDSMeshUtil.findGroup(meshInfo.groups, groupId) != null;
    }

    /** The groups: [{groupId, groupAddress, groupType, macs}]. */
    public JSONArray groups() {
        JSONArray array = new JSONArray();
        for (GroupInfo group : meshInfo.groups) {
            try {
                JSONArray macs = new JSONArray();
                for (NodeInfo node : meshInfo.nodes) {
                    if (node.subList.contains(group.address)) {
                        macs.put(node.macAddress);
                    }
                }
                array.put(new JSONObject().put("groupId", group.groupId).put("groupAddress", group.address)
                        .put("groupType", group.groupType).put("macs", macs));
            } catch (JSONException e) {
                MeshLog.e("groups:" + e.getMessage());
            }
        }
        return array;
    }

    private List<Integer> groupIdsOf(NodeInfo node) {
        List<Integer> ids = new ArrayList<>();
        for (int address : node.subList) {
            GroupInfo group = LDSMeshUtil.findGroupByAddress(meshInfo.groups, address);
            if (group != null) {
                ids.add(group.groupId);
            }
        }
        return ids;
    }

    // =========================================================================================
    // scenes

    /** Adds the scene sceneId (or finds it); its scene number, -1 when none is free. */
    public int addScene(int sceneId) {
        Scene scene = findScene(sceneId);
        if (scene != null) {
            return scene.address;
        }
        int number = meshInfo.allocateSceneNumber();
        if (number < 0) {
            return -1;
        }
        meshInfo.scenes.add(new Scene(sceneId, number));
        saveMeshConfig();
        return number;
    }

    /** Removes the scene: its devices delete it, it leaves mesh.json. */
    public JSONObject removeScene(int sceneId) {
        Scene scene = findScene(sceneId);
        if (scene == null) {
            return BaseResp.generatorSuccessResp();
        }
        if (connected) {
            for (int address : scene.nodeAddresses) {
                send(address, Opcode.SCENE_DEL_NOACK, new byte[]{(byte) scene.address, (byte) (scene.address >> 8)});
            }
        }
        meshInfo.scenes.remove(scene);
        saveMeshConfig();
        return BaseResp.generatorSuccessResp();
    }

    /** Recalls the scene on every device; fading: transition time in milliseconds, 0 for none. */
    public JSONObject runScene(int sceneId, int fading) {
        Scene scene = findScene(sceneId);
        if (scene == null) {
            return BaseResp.generatorFailResp(CODE_NOT_FOUND, "scene not found:" + sceneId);
        }
        if (!connected) {
            return BaseResp.generatorFailResp(CODE_NOT_CONNECTED, "mesh not connected");
        }
        byte[] params = fading > 0
                ? new byte[]{(byte) scene.address, (byte) (scene.address >> 8), (byte) nextTid(), transitionTime(fading), 0}
                : new byte[]{(byte) scene.address, (byte) (scene.address >> 8), (byte) nextTid()};
        send(ADDRESS_ALL, Opcode.SCENE_RECALL, params);
        return BaseResp.generatorSuccessResp();
    }

    /** Sets the device to the rules' states (its current state when rules is null) and stores that as its part of the scene. */
    public void addSceneAction(int sceneId, String mac, List<CustomScene.SceneRule> rules, final MeshSceneCallback callback) {
        final Scene scene = findScene(sceneId);
        final NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (scene == null || node == null) {
            callback.onFail(CODE_NOT_FOUND, scene == null ? "scene not found" : "node not found", scene, node == null ? 0 : node.meshAddress);
            return;
        }
        if (!connected) {
            callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", scene, node.meshAddress);
            return;
        }
        if (rules != null) {
            for (CustomScene.SceneRule rule : rules) {
                Object value = rule.value;
                JSONObject result = control(node.meshAddress, rule.modelId, value);
                if (result.optInt("code") != 200) {
                    callback.onFail(result.optInt("code"), result.optString("desc"), scene, node.meshAddress);
                    return;
                }
            }
        }
        request(node.meshAddress, Opcode.SCENE_STORE, new byte[]{(byte) scene.address, (byte) (scene.address >> 8)},
                Opcode.SCENE_REG_STATUS, -1, RESPONSE_TIMEOUT_MS, message -> {
                    int status = message.getParams().length > 0 ? message.getParams()[0] & 0xFF : -1;
                    if (status != 0) {
                        callback.onFail(CODE_DEVICE_REFUSED + status, "scene store status 0x" + Integer.toHexString(status), scene, node.meshAddress);
                        return;
                    }
                    if (!scene.nodeAddresses.contains(node.meshAddress)) {
                        scene.nodeAddresses.add(node.meshAddress);
                    }
                    saveMeshConfig();
                    callback.onSuccess(scene.sceneId, scene, node.meshAddress);
                }, (code, msg) -> callback.onFail(code, msg, scene, node.meshAddress));
    }

    /** Deletes the scene on the device. */
    public void removeSceneAction(int sceneId, String mac, final MeshSceneCallback callback) {
        final Scene scene = findScene(sceneId);
        final NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (scene == null || node == null) {
            callback.onFail(CODE_NOT_FOUND, scene == null ? "scene not found" : "node not found", scene, node == null ? 0 : node.meshAddress);
            return;
        }
        if (!connected) {
            callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", scene, node.meshAddress);
            return;
        }
        request(node.meshAddress, Opcode.SCENE_DEL, new byte[]{(byte) scene.address, (byte) (scene.address >> 8)},
                Opcode.SCENE_REG_STATUS, -1, RESPONSE_TIMEOUT_MS, message -> {
                    scene.nodeAddresses.remove(Integer.valueOf(node.meshAddress));
                    saveMeshConfig();
                    callback.onSuccess(scene.sceneId, scene, node.meshAddress);
                }, (code, msg) -> callback.onFail(code, msg, scene, node.meshAddress));
    }

    /** The scenes: [{sceneId, sceneAddress, macs}]. */
    public JSONArray scenes() {
        JSONArray array = new JSONArray();
        for (Scene scene : meshInfo.scenes) {
            try {
                JSONArray macs = new JSONArray();
                for (int address : scene.nodeAddresses) {
                    NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, address);
                    if (node != null) {
                        macs.put(node.macAddress);
                    }
                }
                array.put(new JSONObject().put("sceneId", scene.sceneId).put("sceneAddress", scene.address).put("macs", macs));
            } catch (JSONException e) {
                MeshLog.e("scenes:" + e.getMessage());
            }
        }
        return array;
    }

    private Scene findScene(int sceneId) {
        for (Scene scene : meshInfo.scenes) {
            if (scene.sceneId == sceneId) {
                return scene;
            }
        }
        return null;
    }

    /** SIG transition time: steps of 100 ms up to 6.2 s, then of 1 s up to 62 s, then of 10 s. */
    private static byte transitionTime(int millis) {
        if (millis <= 6200) {
            return (byte) Math.max(1, millis / 100);
        } else if (millis <= 62000) {
            return (byte) (0x40 | (millis / 1000));
        }
        return (byte) (0x80 | Math.min(62, millis / 10000));
    }

    // =========================================================================================
    // link layer events (main looper)

    @Override
    public void onEventHandle(Event<String> event) {
        String type = event.getType();
        if (event instanceof StatusNotificationEvent) {
            onNotification(((StatusNotificationEvent) event).getNotificationMessage());
        } else if (event instanceof ScanEvent) {
            onScan((ScanEvent) event);
        } else if (event instanceof ProvisioningEvent) {
            onProvisioning((ProvisioningEvent) event);
        } else if (event instanceof BindingEvent) {
            onBinding((BindingEvent) event);
        } else if (event instanceof AutoConnectEvent) {
            onLogin(((AutoConnectEvent) event).getConnectedAddress());
        } else if (MeshEvent.EVENT_TYPE_DISCONNECTED.equals(type)) {
            onDisconnected(((MeshEvent) event).getDesc());
        } else if (MeshEvent.EVENT_TYPE_MESH_EMPTY.equals(type)) {
            MeshLog.i("auto connect: the network has no device");
        }
        MeshEventHandler.getInstance().dispatch(event);
    }

    private void onScan(ScanEvent event) {
        NetworkingDeviceWrapper device = LDSMeshUtil.isMeshUnProvisionAdv(event.getDevice(), event.getRssi(), event.getScanRecord());
        MeshScanCallback callback = scanCallback;
        if (device == null) {
            return;
        }
        scannedDevices.put(device.mac, device);
        MeshScanLog.d("found " + device.mac + " rssi:" + event.getRssi());
        if (callback != null) {
            callback.onDeviceFound(device.networkingDevice, device.meshDeviceId, device.mac, device.advertisingData);
        }
    }

    private void onProvisioning(ProvisioningEvent event) {
        Provisioning current;
        synchronized (this) {
            current = provisioning;
        }
        if (current == null) {
            return;
        }
        if (ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL.equals(event.getType())) {
            finishProvisioning().callback.onBindFail(-1, "provision fail:" + event.getDesc());
            return;
        }
        if (!ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS.equals(event.getType())) {
            return;
        }
        ProcedureCollector.collect(current.mac, "provision success, binding");
        current.deviceKey = event.getDeviceKey();
        MeshService.getInstance().startBinding(current.address);
    }

    private void onBinding(BindingEvent event) {
        Provisioning current = finishProvisioning();
        if (current == null) {
            return;
        }
        if (BindingEvent.EVENT_TYPE_BIND_FAIL.equals(event.getType())) {
            current.callback.onBindFail(-1, "bind fail:" + event.getDesc());
            return;
        }
        NetworkingDevice device = current.device.networkingDevice;
        NodeInfo node = device.nodeInfo;
        node.meshAddress = current.address;
        node.deviceKey = HexUtils.toHex(current.deviceKey);
        node.elementCnt = Math.max(1, event.getElementCount());
        node.setOnline(true);
        node.lastMessageTime = SystemClock.uptimeMillis();
        NodeInfo stale = LDSMeshUtil.findMeshNode(meshInfo.nodes, node.macAddress);
        if (stale != null) {
            meshInfo.nodes.remove(stale);
        }
        meshInfo.nodes.add(node);
        DeviceInfoFileCacheInstance.getInstance().updateCacheProtocolVersion(node.macAddress, node.protocolVersion, true);
        saveMeshConfig();
        MeshService.getInstance().setupMeshNetwork(configuration(meshInfo));
        String json = "{}";
        try {
            json = node.toStatusJson().toString();
        } catch (JSONException e) {
            MeshLog.e("bind json:" + e.getMessage());
        }
        MeshLog.i("addDevice success " + current.mac + " address:0x" + Integer.toHexString(current.address));
        current.callback.onBindSuccess(current.mac, device, json);
    }

    private synchronized Provisioning finishProvisioning() {
        Provisioning current = provisioning;
        provisioning = null;
        return current;
    }

    private void onLogin(int directAddress) {
        boolean wasConnected = connected;
        connected = true;
        NodeInfo direct = LDSMeshUtil.findMeshNode(meshInfo.nodes, directAddress);
        if (direct != null) {
            lastDirectMac = direct.macAddress;
            direct.setOnline(true);
            direct.lastMessageTime = SystemClock.uptimeMillis();
        }
        MeshLog.i("mesh connected, direct node:" + (direct == null ? Integer.toHexString(directAddress) : direct.macAddress) + (wasConnected ? " (again)" : ""));
        ProcedureCollector.collect(MeshConstants.TRACE_ID_AUTO_CONNECT, "login 0x" + Integer.toHexString(directAddress));
        MeshGlobalCallback callback = globalCallback;
        if (callback != null) {
            callback.onNetworkStatusChange(1);
        }
        // every device answers with its on/off state, which brings it online
        send(ADDRESS_ALL, Opcode.G_ONOFF_GET, new byte[0]);
        // once the mesh is idle, the devices' charge records are fetched
        BatteryChargeRecordFetchStrategy.getInstance().startFetchCheck();
    }

    private void onDisconnected(String desc) {
        if (!connected) {
            return;
        }
        connected = false;
        MeshLog.i("mesh disconnected:" + desc);
        failAllPendings(CODE_NOT_CONNECTED, "mesh disconnected");
        MeshGlobalCallback callback = globalCallback;
        if (callback != null) {
            callback.onNetworkStatusChange(0);
        }
    }

    /** A message from a device: answers a waiting request and/or reports the device's state. */
    private void onNotification(NotificationMessage message) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, message.getAddress());
        boolean cameOnline = false;
        if (node != null) {
            node.lastMessageTime = SystemClock.uptimeMillis();
            cameOnline = !node.isOnline();
            node.setOnline(true);
        }
        Pending pending = takePending(message);
        if (pending != null) {
            try {
                pending.response.on(message);
            } catch (Exception e) {
                pending.failure.on(-1, "bad answer:" + e.getMessage());
            }
        }
        if (node == null) {
            return;
        }
        Opcode opcode = Opcode.valueOf(message.getOpcode());
        byte[] p = message.getParams();
        boolean reported = true;
        if (opcode == Opcode.G_ONOFF_STATUS && p.length >= 1) {
            int onOff = p[0] == 0 ? 0 : 1;
            node.setOnOff(onOff);
            notifyStatus(node, LDSModel.MODEL_ON_OFF, onOff);
        } else if (opcode == Opcode.LIGHTNESS_STATUS && p.length >= 2) {
            int percent = lightnessToPercent(u16(p, 0));
            node.lum = percent;
            node.setOnOff(percent > 0 ? 1 : 0);
            notifyStatus(node, LDSModel.MODEL_LIGHTNESS, percent);
        } else if (opcode == Opcode.LIGHT_CTL_STATUS && p.length >= 4) {
            int percent = lightnessToPercent(u16(p, 0));
            if (percent > 0) {
                node.lum = percent;
            }
            node.temp = u16(p, 2);
            notifyStatus(node, LDSModel.MODEL_CTL, node.temp);
        } else if (opcode == Opcode.LIGHT_CTL_TEMP_STATUS && p.length >= 2) {
            node.temp = u16(p, 0);
            notifyStatus(node, LDSModel.MODEL_CTL, node.temp);
        } else if (opcode == Opcode.LIGHT_HSL_STATUS && p.length >= 6) {
            node.hslLightness = lightnessToPercent(u16(p, 0));
            node.hue = Math.round(u16(p, 2) * 360f / 65535f);
            node.sat = lightnessToPercent(u16(p, 4));
            JSONObject hsl = new JSONObject();
            try {
                hsl.put("HSLHue", node.hue).put("HSLSaturation", node.sat).put("HSLLightness", node.hslLightness);
            } catch (JSONException e) {
                MeshLog.e("hsl json:" + e.getMessage());
            }
            notifyStatus(node, LDSModel.MODEL_HSL, hsl);
        } else {
            reported = false;
        }
        if (pending == null && opcode == Opcode.VD_PROPERTY_STATUS && p.length >= 3) {
            // a property status the device sends by itself
            int propertyId = u16(p, 0);
            if (propertyId == PropertyEnum.PROPERTY_BATTERY.propertyId) {
                // its battery is low
                DeviceInfoFileCacheInstance.DeviceInfo.BatteryBean battery = cacheBattery(node.macAddress, Arrays.copyOfRange(p, 2, p.length), "reported by device");
                MeshGlobalCallback callback = globalCallback;
                if (callback != null) {
                    callback.onLowBatteryEvent(node.meshAddress, battery.battery, battery.chargeState, battery.acState, HexUtils.toHex(p));
                }
            } else if (propertyId == PropertyEnum.PROPERTY_MESH_OTA_STATUS_NOTIFY.propertyId) {
                onMeshOtaNotify(node, p);
            } else {
                onPropertyReport(node, propertyId, Arrays.copyOfRange(p, 2, p.length));
            }
        }
        if (cameOnline && !reported) {
            MeshGlobalCallback callback = globalCallback;
            if (callback != null) {
                callback.onDeviceOnlineChange(node.macAddress, 1);
            }
        }
    }

    /**
     * A mesh OTA target's report of its upgrade (state byte, MeshOtaNotifyBean): kept as the
     * device's upgrading flag, a finished upgrade reported, the progress (-1 failed, 100 done)
     * passed on as progress and as OTA info.
     */
    private void onMeshOtaNotify(NodeInfo node, byte[] p) {
        MeshOtaNotifyBean bean = new MeshOtaNotifyBean();
        bean.mac = node.macAddress;
        bean.meshAddress = node.meshAddress;
        bean.response = HexUtils.toHex(p);
        bean.state = p[2];
        MeshLog.logMeshOta("mesh ota notify:" + bean);
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(node.macAddress);
        info.meshOTAUpgrading = bean.isOtaIng();
        DeviceInfoFileCacheInstance.getInstance().put(node.macAddress, info);
        if (bean.isOtaSuccess() || bean.isOtaFailed()) {
            MeshOTAReporter.meshOtaReporter(node.macAddress, bean.isOtaSuccess() ? 200 : -1);
        }
        MeshGlobalCallback callback = globalCallback;
        if (callback != null) {
            callback.onMeshOTAProgress(node.macAddress, bean.getProgress(), bean.getDesc(), false);
            callback.onMeshOTAInfoChange(node.macAddress, info.cacheVersion.version, node.meshAddress, bean.getProgress(), bean.getDesc(), 1);
        }
    }

    /** A property status a device sends by itself (not an answer): passed to the app as its event. */
    private void onPropertyReport(NodeInfo node, int propertyId, byte[] data) {
        MeshGlobalCallback callback = globalCallback;
        PropertyEnum property = PropertyEnum.getPropertyEnum(propertyId);
        if (callback == null || property == null) {
            return;
        }
        int value = data[0] & 0xFF;
        try {
            switch (property) {
                case PROPERTY_ALARM_STATUS:
                    callback.onAlarmStatusChangeEvent(node.meshAddress, value);
                    break;
                case PROPERTY_SECURITY_TRIGGER:
                    callback.onSecurityTrigger(node.meshAddress, value);
                    break;
                case PROPERTY_SINGLE_CAPPED_ALARM:
                    callback.onSingleCappedAlarmTrigger(node.meshAddress, value);
                    break;
                case PROPERTY_DETECTION_MODE:
                    callback.onCurrentDetectModeEvent(node.meshAddress, value);
                    break;
                case PROPERTY_GET_ILLUMINATIONSTATE:
                    callback.onIlluminationStateChange(node.meshAddress, value);
                    break;
                case PROPERTY_FILAMENT_LAMP_MODE:
                    callback.onFilamentLampModeChange(node.meshAddress, value);
                    break;
                case PROPERTY_PLAY_LIST:
                    callback.onPlayListEnableChange(node.meshAddress, value != 0);
                    break;
                case PROPERTY_COUNT_DOWN: {
                    int[] countDown = (int[]) countDown(data);
                    callback.onCountDownChange(node.meshAddress, countDown[0] != 0, countDown[1], countDown[2]);
                    break;
                }
                case PROPERTY_DIY_RHYTHM_STATUS:
                    callback.onDiyRhythmStatusChange(node.meshAddress, value);
                    break;
                case PROPERTY_RHYTHM_STATUS:
                    rhythmStatus.put(plainMac(node.macAddress), value);
                    callback.onVoiceRhythmStatusChange(node.macAddress, value);
                    break;
                case PROPERTY_AVAILABLE_ENDPOINT:
                    callback.onAvailableEndpointChange(node.macAddress, value, data.length >= 3 ? u16(data, 1) : 0);
                    break;
                case PROPERTY_HEART_BEAT:
                    // onOff, then going to sleep (low battery)
                    callback.onHeartBeat(node.meshAddress, value, data.length > 1 && data[1] != 0);
                    break;
                case PROPERTY_ENDPOINT_CTRL_5:
                case PROPERTY_ENDPOINT_CTRL_15:
                case PROPERTY_ENDPOINT_CTRL_ALL:
                    EndPointAttributeValue.parse(propertyId, node, data, null);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            MeshLog.e("bad " + property.desc + " report from " + node.macAddress + ":" + HexUtils.toHex(data));
        }
    }

    // =========================================================================================
    // sending and waiting

    private interface Response {
        void on(NotificationMessage message) throws Exception;
    }

    private interface Failure {
        void on(int code, String msg);
    }

    private interface Parser {
        Object parse(byte[] data) throws Exception;
    }

    private static final class Pending {
        final int src;
        final int opcode;
        final int propertyId;
        final Response response;
        final Failure failure;
        Runnable timeout;

        Pending(int src, int opcode, int propertyId, Response response, Failure failure) {
            this.src = src;
            this.opcode = opcode;
            this.propertyId = propertyId;
            this.response = response;
            this.failure = failure;
        }
    }

    private static final class Provisioning {
        final String mac;
        final NetworkingDeviceWrapper device;
        final int address;
        final MeshBindCallback callback;
        byte[] deviceKey;

        Provisioning(String mac, NetworkingDeviceWrapper device, int address, MeshBindCallback callback) {
            this.mac = mac;
            this.device = device;
            this.address = address;
            this.callback = callback;
        }
    }

    /** Sends an access message; false while not connected. */
    private boolean send(int address, Opcode opcode, byte[] params) {
        return send(address, opcode, params, null);
    }

    /** send, the message traced by extra (null: untraced); extra gets its sequence number. */
    private boolean send(int address, Opcode opcode, byte[] params, MsgExtra extra) {
        MeshMessage message = new MeshMessage();
        if (extra != null) {
            message.setExtra(extra);
            extra.h = meshInfo.sequenceNumber;
        }
        message.setAddress(address);
        message.setOpcode(opcode.value);
        message.setParams(params);
        message.setLabel(opcode.name());
        boolean sent = MeshService.getInstance().sendMeshMessage(message);
        MeshLog.messageLifeCircleLog((sent ? "send " : "not sent ") + message.describe() + " " + HexUtils.toHex(params));
        if (sent) {
            meshInfo.sequenceNumber++;
        }
        return sent;
    }

    private boolean sendProperty(int address, Opcode opcode, PropertyEnum property, byte[] data) {
        return send(address, opcode, propertyParams(property, data));
    }

    /**
     * The mesh's send callback: the outcome of a traced message (sent, or for a request its
     * answer or none in time) is recorded on its task (MeshSendResultReporter), and the task is
     * reported.
     */
    private void onSendResult(MsgExtra extra, boolean success, boolean timeout) {
        if (extra == null) {
            return;
        }
        if (success) {
            MeshSendResultReporter.getInstance().onSendSuccess(extra);
        } else {
            MeshSendResultReporter.getInstance().onSendFailed(extra, false, timeout);
        }
        // presets (and failed detection modes) are reported by MeshSendResultReporter
        if (MeshConstants.EVENT_DEVICE_CONTROL.equals(extra.f)) {
            DeviceControlTask task = DeviceControlTaskManager.getInstance().getTask(extra.g);
            if (task != null) {
                DeviceControlTaskManager.getInstance().finishTask(task.resultCode, extra.g);
            }
        } else if (MeshConstants.EVENT_GROUP_CONTROL.equals(extra.f)) {
            GroupControlTask task = GroupControlTaskManager.getInstance().getTask(extra.g);
            if (task != null) {
                GroupControlTaskManager.getInstance().finishTask(task.resultCode, extra.g);
            }
        } else if (MeshConstants.EVENT_SET_ENERGY_MODE.equals(extra.f)) {
            WallLampTaskManager.getInstance().finishTask(extra.c_3);
        } else if (MeshConstants.EVENT_SET_SECURITY_ALARM.equals(extra.f)) {
            SecurityAlarmTaskManager.getInstance().finishTask(extra.c_3);
        } else if (success && (MeshConstants.EVENT_SET_DETECTION_MODE.equals(extra.f) || MeshConstants.EVENT_SET_CURRENT_DETECTION_MODE.equals(extra.f))) {
            DetectionModeReporterTaskManager.getInstance().reportResult(DetectionModeTask.DetectionTaskListener.CODE_SEND_SUCCESS, extra.c_3);
        }
    }

    /**
     * A preset, energy mode (wall lamp), security alarm or detection mode set to device mac or
     * group groupId, traced by its task (keyed in c_3); other properties are not traced.
     */
    private static MsgExtra propertyExtra(PropertyEnum property, String mac, String groupId, byte[] data) {
        String target = TextUtils.isEmpty(mac) ? groupId : mac;
        String key = UUID.randomUUID().toString();
        String event;
        if (property == PropertyEnum.PROPERTY_EFFECT_MODE) {
            event = TextUtils.isEmpty(mac) ? MeshConstants.EVENT_GROUP_PRESET : MeshConstants.EVENT_DEVICE_PRESET;
            PresetTaskManager.getInstance().addTask(key, target, u16(data, 0), event);
        } else if (property == PropertyEnum.PROPERTY_ENERGY_SAVE_MODE) {
            event = MeshConstants.EVENT_SET_ENERGY_MODE;
            WallLampTaskManager.getInstance().addTask(key, target, data[0]);
        } else if (property == PropertyEnum.PROPERTY_SECURITY_ALARM) {
            event = MeshConstants.EVENT_SET_SECURITY_ALARM;
            SecurityAlarmTaskManager.getInstance().addTask(key, target, data[0]);
        } else if (property == PropertyEnum.PROPERTY_DETECTION_MODE || property == PropertyEnum.PROPERTY_DETECTION_MODE_NEW) {
            event = property == PropertyEnum.PROPERTY_DETECTION_MODE ? MeshConstants.EVENT_SET_CURRENT_DETECTION_MODE : MeshConstants.EVENT_SET_DETECTION_MODE;
            DetectionModeReporterTaskManager.getInstance().addTask(key, target, data[0], event);
        } else {
            return null;
        }
        MsgExtra extra = new MsgExtra(property.desc, event);
        extra.c_3 = key;
        return extra;
    }

    /** A vendor property message's parameters: the property id (little-endian), then data. */
    private static byte[] propertyParams(PropertyEnum property, byte[] data) {
        byte[] params = new byte[2 + data.length];
        params[0] = (byte) property.propertyId;
        params[1] = (byte) (property.propertyId >> 8);
        System.arraycopy(data, 0, params, 2, data.length);
        return params;
    }

    /** Sends a vendor property message to node and hands the answer's data (after the id) to parser. */
    private void propertyRequest(NodeInfo node, Opcode opcode, PropertyEnum property, byte[] data,
                                 MeshCustomcmdCallback callback, Parser parser) {
        propertyRequest(node, opcode, property, data, null, callback, parser);
    }

    private void propertyRequest(NodeInfo node, Opcode opcode, PropertyEnum property, byte[] data, MsgExtra extra,
                                 MeshCustomcmdCallback callback, Parser parser) {
        request(node.meshAddress, opcode, propertyParams(property, data), Opcode.VD_PROPERTY_STATUS, property.propertyId, RESPONSE_TIMEOUT_MS, extra,
                message -> {
                    byte[] p = message.getParams();
                    callback.onSuccess(parser.parse(Arrays.copyOfRange(p, 2, p.length)));
                }, (code, msg) -> callback.onFail(code, msg, null));
    }

    /**
     * Sends and waits for the first message opcode rsp (of propertyId, for property statuses) from
     * dst; response or failure runs on the main looper, failure with CODE_TIMEOUT when nothing
     * comes in time.
     */
    private void request(int dst, Opcode opcode, byte[] params, Opcode rsp, int propertyId, long timeoutMs,
                         Response response, Failure failure) {
        request(dst, opcode, params, rsp, propertyId, timeoutMs, null, response, failure);
    }

    /** request, the message traced by extra: its outcome goes to onSendResult. */
    private void request(int dst, Opcode opcode, byte[] params, Opcode rsp, int propertyId, long timeoutMs, MsgExtra extra,
                         Response answer, Failure fail) {
        Response response = extra == null ? answer : message -> {
            onSendResult(extra, true, false);
            answer.on(message);
        };
        Failure failure = extra == null ? fail : (code, msg) -> {
            onSendResult(extra, false, code == CODE_TIMEOUT);
            fail.on(code, msg);
        };
        final Pending pending = new Pending(dst, rsp.value, propertyId, response, failure);
        pending.timeout = () -> {
            boolean removed;
            synchronized (pendings) {
                removed = pendings.remove(pending);
            }
            if (removed) {
                failure.on(CODE_TIMEOUT, "device did not answer");
            }
        };
        synchronized (pendings) {
            pendings.add(pending);
        }
        if (!send(dst, opcode, params, extra)) {
            synchronized (pendings) {
                pendings.remove(pending);
            }
            mainHandler.post(() -> failure.on(CODE_NOT_CONNECTED, "mesh not connected"));
            return;
        }
        mainHandler.postDelayed(pending.timeout, timeoutMs);
    }

    private Pending takePending(NotificationMessage message) {
        synchronized (pendings) {
            Iterator<Pending> iterator = pendings.iterator();
            while (iterator.hasNext()) {
                Pending pending = iterator.next();
                if (pending.src == message.getAddress() && pending.opcode == message.getOpcode()
                        && (pending.propertyId < 0 || (message.getParams().length >= 2 && u16(message.getParams(), 0) == pending.propertyId))) {
                    iterator.remove();
                    mainHandler.removeCallbacks(pending.timeout);
                    return pending;
                }
            }
        }
        return null;
    }

    private void failAllPendings(int code, String msg) {
        List<Pending> failed;
        synchronized (pendings) {
            failed = new ArrayList<>(pendings);
            pendings.clear();
        }
        for (Pending pending : failed) {
            mainHandler.removeCallbacks(pending.timeout);
            mainHandler.post(() -> pending.failure.on(code, msg));
        }
    }

    /** Reads a vendor property of the device mac; parser turns its data into the callback's value. */
    private void propertyGet(String mac, PropertyEnum property, byte[] args, MeshCustomcmdCallback callback, Parser parser) {
        NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
        if (node == null) {
            callback.onFail(CODE_NOT_FOUND, "node not found:" + mac, null);
            return;
        }
        propertyRequest(node, Opcode.VD_PROPERTY_GET, property, args, callback, parser);
    }

    /**
     * Sets a vendor property: on device mac (waits for its answer, parsed for the callback), else
     * on group groupId or, with groupId "65535", on every device (answers at once with null).
     */
    private void propertySet(String mac, String groupId, PropertyEnum property, byte[] data, MeshCustomcmdCallback callback, Parser parser) {
        if (!TextUtils.isEmpty(mac)) {
            NodeInfo node = LDSMeshUtil.findMeshNode(meshInfo.nodes, mac);
            if (node == null) {
                callback.onFail(CODE_NOT_FOUND, "node not found:" + mac, null);
                return;
            }
            propertyRequest(node, Opcode.VD_PROPERTY_SET, property, data, propertyExtra(property, mac, groupId, data), callback, parser);
            return;
        }
        int address;
        if (String.valueOf(ADDRESS_ALL).equals(groupId)) {
            address = ADDRESS_ALL;
        } else {
            GroupInfo group = LDSMeshUtil.findGroup(meshInfo.groups, parseInt(groupId, -1));
            if (group == null) {
                callback.onFail(CODE_NOT_FOUND, "group not found:" + groupId, null);
                return;
            }
            address = group.address;
        }
        MsgExtra extra = propertyExtra(property, mac, groupId, data);
        boolean sent = send(address, Opcode.VD_PROPERTY_SET_NOACK, propertyParams(property, data), extra);
        onSendResult(extra, sent, false);
        if (sent) {
            callback.onSuccess(null);
        } else {
            callback.onFail(CODE_NOT_CONNECTED, "mesh not connected", null);
        }
    }

    // =========================================================================================
    // helpers

    private synchronized int nextTid() {
        tid = (tid + 1) & 0xFF;
        return tid;
    }

    private static boolean bluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void cacheVersion(String mac, String version, int protocolVersion) {
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
        info.cacheVersion.version = version;
        info.cacheVersion.protocolVersion = protocolVersion;
        info.cacheVersion.desc = "read from device";
        DeviceInfoFileCacheInstance.getInstance().put(mac, info);
    }

    private static MeshConfiguration configuration(MeshInfo info) {
        MeshConfiguration configuration = new MeshConfiguration();
        configuration.networkKey = HexUtils.hexToBytes(info.getDefaultNetKeyHex());
        configuration.appKeyIndex = info.getDefaultAppKeyIndex();
        configuration.appKey = HexUtils.hexToBytes(info.getDefaultAppKeyHex());
        configuration.ivIndex = info.ivIndex;
        configuration.sequenceNumber = info.sequenceNumber;
        configuration.localAddress = info.localAddress;
        Map<Integer, byte[]> deviceKeys = new HashMap<>();
        for (NodeInfo node : info.nodes) {
            deviceKeys.put(node.meshAddress, HexUtils.hexToBytes(node.deviceKey == null ? "" : node.deviceKey));
        }
        configuration.deviceKeyMap = deviceKeys;
        return configuration;
    }

    private File meshFile() {
        String dir = ConfigUtil.getConfigPath(context, SharedPreferenceHelper.getHouseId(context));
        return TextUtils.isEmpty(dir) ? null : new File(dir, "mesh.json");
    }

    /** Writes the network back to the current house's mesh.json (through a temporary file). */
    private synchronized void saveMeshConfig() {
        File file = context == null ? null : meshFile();
        if (file == null) {
            MeshLog.w("saveMeshConfig: no house selected");
            return;
        }
        if (meshFileUnreadable) {
            MeshLog.w("saveMeshConfig: mesh.json could not be read, not overwritten");
            return;
        }
        try {
            String text = meshInfo.toJson();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File tmp = new File(dir, "mesh.json.tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
        } catch (Exception e) {
            MeshLog.e("saveMeshConfig fail:" + e.getMessage());
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String plainMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase(java.util.Locale.ROOT);
    }

    private static boolean containsMac(List<String> macs, String plain) {
        for (String mac : macs) {
            if (plainMac(mac).equals(plain)) {
                return true;
            }
        }
        return false;
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    private static int percentToLightness(int percent) {
        return Math.max(0, Math.min(100, percent)) * 65535 / 100;
    }

    private static int lightnessToPercent(int lightness) {
        return Math.round(lightness * 100f / 65535f);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return Integer.parseInt(String.valueOf(value).trim());
    }

    /** A colour from an HSL, a JSONObject {HSLHue, HSLSaturation, HSLLightness} or its text. */
    private static HSL toHsl(Object value) throws JSONException {
        if (value instanceof HSL) {
            return (HSL) value;
        }
        JSONObject json = value instanceof JSONObject ? (JSONObject) value : new JSONObject(String.valueOf(value));
        return new HSL(json.getInt("HSLHue"), json.getInt("HSLSaturation"), json.getInt("HSLLightness"));
    }
}
