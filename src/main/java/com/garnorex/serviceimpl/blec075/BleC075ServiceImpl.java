/*
 * Serves the web page's "Bluetooth" bridge calls through handleData and scan, answering each by
 * posting a JsBridgeCallbackEvent on EventBus. Connects go through LdsConnectTaskCache: connect
 * adds a task, and when add returns true, startConnect opens a GATT. The GATT callback or the
 * timeout then calls connectDone, which keeps or closes the gatt and starts whatever task finish
 * returns. Open gatts and reset trackers are keyed by the normalized mac. GATT state callbacks and
 * the timeout both run on the main-thread handler.
 */
package com.garnorex.serviceimpl.blec075;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.log.tracker.BaseStepBean;
import com.garnorex.serviceimpl.blec075.ldsblecaches.LdsConnectDeviceTaskItem;
import com.garnorex.serviceimpl.blec075.ldsblecaches.LdsConnectTaskCache;
import com.garnorex.serviceimpl.blec075.ldsblecaches.LdsRequestConnectConfigBean;
import com.garnorex.serviceimpl.blec075.onekeyreset.OneKeyResetTracker;
import com.garnorex.serviceinterface.BleC075Service;
import com.garnorex.serviceinterface.event.BleDeviceFoundEvent;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * Generic BLE devices (C075), bridge "Bluetooth". Macs are written without colons, upper case.
 * - scan: each device found (once a scan) goes to the page as Bluetooth.onDeviceFound
 *   {mac, name, rssi, advertisingData (hex)}, and BleDeviceFoundEvent is posted; stopScan ends it.
 * - connect (data: LdsRequestConnectConfigBean's fields): queued, one device connects at a time;
 *   answered {"code":200|-1,"data":{"mac"}} when connected, failed or after CONNECT_TIMEOUT.
 *   disconnect {mac}: 200, -1 when not connected.
 * - one-key reset tracking: addResetStep {mac, step, code, response} records a step of the device's
 *   reset (OneKeyResetTracker), reportReset {mac} logs the steps (-1 when none).
 */
@Route(path = "/blec075service/blec075")
@SuppressLint("MissingPermission")
public class BleC075ServiceImpl implements BleC075Service {

    private static final String TAG = "BleC075Service";
    /**
     * 15 seconds from opening the GATT to a connection state callback.
     */
    static final long CONNECT_TIMEOUT = 15000L;

    private Context context;
    /**
     * Bound to the main looper, so posted GATT callbacks and the timeout run on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LdsConnectTaskCache connectTasks = new LdsConnectTaskCache();
    private final Map<String, BluetoothGatt> connected = new HashMap<>();
    private final Map<String, OneKeyResetTracker> resetTrackers = new HashMap<>();
    /**
     * Macs already reported in the current scan. It is emptied each time a new scan starts.
     */
    private final Set<String> found = new HashSet<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String mac = mac(result.getDevice().getAddress());
            // add returns false for a mac already seen, so each device is reported once per scan.
            if (!found.add(mac)) {
                return;
            }
            // A result with no scan record is reported with an empty advertisingData string.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            JSONObject device = new JSONObject();
            try {
                // If a put fails, the error is logged and the partly filled object is still sent.
                device.put("mac", mac).put("name", result.getDevice().getName()).put("rssi", result.getRssi())
                        .put("advertisingData", record == null ? "" : hex(record));
            } catch (Exception e) {
                Timber.tag(TAG).e(e);
            }
            EventBus.getDefault().post(new BleDeviceFoundEvent());
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Bluetooth", "onDeviceFound", device.toString()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Timber.tag(TAG).e("scan failed: " + errorCode);
            // Clearing the scanner lets the next scan(false) start again. Otherwise the guard in
            // scan would return early.
            scanner = null;
        }
    };

    /** The running connect's gatt. */
    private BluetoothGatt connecting;
    /**
     * Reads connecting when it fires, not when the Runnable is created, so it always closes the
     * current attempt.
     */
    private final Runnable connectTimeout = () -> connectDone(connecting, false);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // GATT callbacks come on a binder thread and are posted to the main thread here.
            handler.post(() -> {
                // Connected only when both the status is success and the new state is connected.
                boolean up = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
                String mac = mac(gatt.getDevice().getAddress());
                LdsConnectDeviceTaskItem running = connectTasks.running();
                // Only the running task's device can finish it. For any other device, a drop
                // removes and closes its stored gatt, while a success is ignored.
                if (running != null && mac.equals(running.connectRequestParam.mac)) {
                    connectDone(gatt, up);
                } else if (!up) {
                    connected.remove(mac);
                    gatt.close();
                }
            });
        }
    };

    @Override
    public void init(Context context) {
        // Keeps the application context, so no Activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    public void scan(boolean flag) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The flag is inverted: scan(true) stops the scan and scan(false) starts one.
        if (flag) {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
                scanner = null;
            }
            return;
        }
        // Nothing happens when a scan is already running, there is no adapter, Bluetooth is off,
        // or there is no LE scanner.
        if (scanner != null || adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        found.clear();
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(scanCallback);
    }

    @Override
    public void handleData(String type, Activity _this, String data, String callbackid) {
        JSONObject params;
        try {
            // Null data is read as {}. Invalid JSON is answered -1 without a mac.
            params = new JSONObject(data == null ? "{}" : data);
        } catch (Exception e) {
            answer(callbackid, -1, null);
            return;
        }
        // A missing mac gives "". "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        String mac = mac(params.optString("mac"));
        switch (type) {
            case "stopScan":
                scan(true);
                answer(callbackid, 200, null);
                break;
            case "connect":
                connect(params, mac, callbackid);
                break;
            case "disconnect":
                // Removed before disconnecting. A mac with no stored gatt is answered -1.
                BluetoothGatt gatt = connected.remove(mac);
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }
                answer(callbackid, gatt != null ? 200 : -1, mac);
                break;
            case "addResetStep":
                // A tracker is created for a mac on its first step and reused until reportReset.
                OneKeyResetTracker tracker = resetTrackers.get(mac);
                if (tracker == null) {
                    tracker = new OneKeyResetTracker(TAG, context, mac);
                    resetTrackers.put(mac, tracker);
                }
                // A missing code reads as 0, and a missing step or response reads as "".
                BaseStepBean step = new BaseStepBean(params.optString("step"), params.optInt("code"));
                step.setResponse(params.optString("response"));
                tracker.addStep(step);
                answer(callbackid, 200, mac);
                break;
            case "reportReset":
                // Removing the tracker means the next addResetStep for this mac starts a fresh
                // one.
                OneKeyResetTracker done = resetTrackers.remove(mac);
                if (done != null) {
                    done.report();
                }
                answer(callbackid, done != null ? 200 : -1, mac);
                break;
            default:
                // Unknown types get -1 with a desc naming the call, and no mac.
                EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, "{\"code\":-1,\"desc\":\"unsupported Bluetooth." + type + "\"}"));
                break;
        }
    }

    /**
     * Missing booleans read as false and missing strings as "".
     */
    private void connect(JSONObject params, String mac, String callbackid) {
        LdsRequestConnectConfigBean request = new LdsRequestConnectConfigBean();
        request.mac = mac;
        request.advertisingData = params.optString("advertisingData");
        request.isLittleEndian = params.optBoolean("isLittleEndian");
        request.autoConnect = params.optBoolean("autoConnect");
        request.modelId = params.optString("modelId");
        request.traceId = params.optString("traceId");
        request.checkPairingStatus = params.optBoolean("checkPairingStatus");
        request.needWakeUp = params.optBoolean("needWakeUp");
        LdsConnectDeviceTaskItem item = new LdsConnectDeviceTaskItem();
        item.callbackKey = callbackid;
        item.connectRequestParam = request;
        // The traceId is used as the task id when present; otherwise a random UUID is used.
        item.taskId = TextUtils.isEmpty(request.traceId) ? UUID.randomUUID().toString() : request.traceId;
        Timber.tag(TAG).i("connect request " + item);
        // The callback answers the page under this task's callback id, with the device value the
        // cache passes. The connect starts here only when add returns true.
        if (connectTasks.add(item, (device, ok) -> answer(item.callbackKey, ok ? 200 : -1, device))) {
            startConnect(item);
        }
    }

    private void startConnect(LdsConnectDeviceTaskItem item) {
        // Loops so that a task which cannot open a GATT is finished as failed and the next one
        // returned by finish is tried. The loop ends when a GATT opens or finish returns null.
        while (item != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String mac = item.connectRequestParam.mac;
            // Only a 12-character mac, as left by mac() with its colons stripped, is tried.
            if (adapter != null && adapter.isEnabled() && mac.length() == 12) {
                // Puts a colon after every pair except the last: "AABBCCDDEEFF" becomes
                // "AA:BB:CC:DD:EE:FF". getRemoteDevice throws IllegalArgumentException for an
                // address that is not valid hex.
                BluetoothDevice device = adapter.getRemoteDevice(mac.replaceAll("(..)(?!$)", "$1:"));
                connecting = device.connectGatt(context, item.connectRequestParam.autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
                if (connecting != null) {
                    // The timeout is armed only once a gatt exists, so connectDone always has
                    // something to close.
                    handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
                    return;
                }
            }
            // finish(false) reports the failure and returns the next task to try, or null.
            item = connectTasks.finish(false);
        }
    }

    /** The running connect ended (connected, failed or timed out); the next queued one starts. */
    private void connectDone(BluetoothGatt gatt, boolean up) {
        // Cancelled first, so a pending timeout cannot end the next task.
        handler.removeCallbacks(connectTimeout);
        // A connected gatt is kept for disconnect. A failed or timed-out one is closed, and a
        // timeout passes up as false.
        if (gatt != null && up) {
            connected.put(mac(gatt.getDevice().getAddress()), gatt);
        } else if (gatt != null) {
            gatt.close();
        }
        // Starts the next queued task, if finish returns one.
        startConnect(connectTasks.finish(up));
    }

    private static void answer(String callbackid, int code, String mac) {
        // For example, {"code":200,"data":{"mac":"AABBCCDDEEFF"}}. A null mac gives just
        // {"code":-1}. JSONObject.quote adds the quotes and escapes.
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, "{\"code\":" + code
                + (mac == null ? "" : ",\"data\":{\"mac\":" + JSONObject.quote(mac) + "}") + "}"));
    }

    private static String mac(String address) {
        // A null address gives "". The result has no colons and is upper case.
        return address == null ? "" : address.replace(":", "").toUpperCase();
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Two upper-case hex digits per byte, so bytes 0x02 and (byte) 0xFF give "02FF". Byte
            // arguments are formatted unsigned.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
