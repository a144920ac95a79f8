// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.MeshController), a
// source module no registry serves. Runs scanning, provisioning, binding, auto-connect and message
// sending over the VirtualMesh instead of a BLE radio; every outcome reaches the EventHandler on
// the main looper. As in the app's fork, it also runs the mesh OTA: MeshOTAManager sends the BLOB
// steps on the controller's OTA thread, and BlobTransfer hands it the BLOB statuses and the requests
// left unanswered; a failed connection to a device to provision is retried through the fork's
// ScanRetryTask (a new scan for the device). Members the app calls keep the fork's minified names.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.telink.ble.mesh.core.access.fu.BlobTransfer;
import com.telink.ble.mesh.core.ble.GattConnection;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.Opcode;
import com.garnorex.serviceimpl.reporters.AddDeviceStepBean;
import com.garnorex.serviceinterface.listener.ScanDeviceRuleListener;
import com.telink.ble.mesh.entity.NetworkingDeviceWrapper;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.event.AutoConnectEvent;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.MeshOtaParameters;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import fendevex.MeshLog;
import fendevex.util.LDSMeshUtil;
import io.reactivex.Observable;

import fendevex.meshota.MeshOTAManager;

public class MeshController {

    public enum Mode {
        MODE_IDLE,
        MODE_SCAN,
        MODE_PROVISION,
        MODE_BIND,
        MODE_AUTO_CONNECT,
        MODE_OTA
    }

    private static final int ADDRESS_ALL_NODES = 0xFFFF;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EventHandler eventHandler;
    private volatile MeshConfiguration configuration = new MeshConfiguration();
    private volatile Mode mode = Mode.MODE_IDLE;
    /** the node the phone is connected to (proxy), null while not connected */
    private volatile VirtualLight directLight;
    private volatile boolean login;
    private boolean queueMode;
    /** the node last connected to, preferred by auto-connect */
    private String lastDirectMac;
    private boolean preferLast = true;
    private final Set<String> onlineMacs = new HashSet<>();
    private final Set<String> reportedScan = new HashSet<>();
    private int sequence;
    private final GattConnection gattConnection = new GattConnection(() -> {
        VirtualLight light = directLight;
        return light != null && login ? light.rssi : null;
    });

    /** connections to a device to provision retried before it fails */
    private static final int CONNECT_RETRY_LIMIT = 1;
    private static final long SCAN_TIMEOUT_MS = 2000;

    /** the device being provisioned */
    private volatile ProvisioningDevice provisioningDevice;
    /** the device the provisioning connects to */
    volatile BluetoothDevice targetDevice;
    /** failed connections to it so far (a scan that finds it again starts over) */
    volatile int retryCount;
    final DeviceScanner deviceScanner = new DeviceScanner();

    private final BlobTransfer blobTransfer;
    /** BLOB requests waiting for their status: the request opcode's timeout, by the status opcode */
    private final Map<Integer, Runnable> blobWaits = new HashMap<>();

    MeshController(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
        HandlerThread otaThread = new HandlerThread("MeshOTA");
        otaThread.setDaemon(true);
        otaThread.start();
        blobTransfer = new BlobTransfer(otaThread);
        blobTransfer.setBridge(MeshOTAManager.getInstance());
        MeshOTAManager.getInstance().initMeshController(this, otaThread);
    }

    // ---- what the app calls (fork names)

    /** the link to the direct node */
    public GattConnection G0() {
        return gattConnection;
    }

    /** A node came online: auto-connect prefers it as direct node. */
    public synchronized void S1(String mac) {
        onlineMacs.add(VirtualMesh.canonicalMac(mac));
    }

    /** Whether the proxy link is up (logged in to the network). */
    public boolean R0() {
        return login;
    }

    /** Sends an access message into the network; false while not connected. */
    public boolean Y1(MeshMessage message) {
        if (!login || directLight == null) {
            return false;
        }
        final int dst = message.getAddress();
        final int opcode = message.getOpcode();
        final byte[] params = message.getParams() == null ? new byte[0] : message.getParams();
        handler.postDelayed(() -> deliver(dst, opcode, params), VirtualMesh.LATENCY_MS);
        Opcode status = blobStatusOf(Opcode.valueOf(opcode));
        if (status != null) {
            waitForBlobStatus(opcode, status.value, message.getTimeout() * 1000L);
        }
        return true;
    }

    // ---- what MeshService calls

    void startMeshOta(MeshOtaParameters parameters) {
        mode = Mode.MODE_OTA;
        MeshOTAManager.getInstance().startMeshOTA(parameters.requestParam);
    }

    Mode getMode() {
        return mode;
    }

    void setQueueMode(boolean queueMode) {
        this.queueMode = queueMode;
    }

    void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
        handler.post(() -> {
            VirtualLight light = directLight;
            if (light != null && !inNetwork(light)) {
                disconnect("network changed");
            }
        });
    }

    void startScan() {
        mode = Mode.MODE_SCAN;
        synchronized (this) {
            reportedScan.clear();
        }
        for (VirtualLight light : VirtualMesh.lights()) {
            onLightInRange(light);
        }
    }

    void stopScan() {
        if (mode == Mode.MODE_SCAN) {
            mode = Mode.MODE_IDLE;
        }
    }

    void startProvisioning(final ProvisioningDevice device) {
        mode = Mode.MODE_PROVISION;
        provisioningDevice = device;
        retryCount = 0;
        targetDevice = device.getBluetoothDevice();
        connectDevice(targetDevice, device.getConnectParams());
    }

    // ---- what the fork's ScanRetryTask calls

    /**
     * Connects to the device being provisioned and provisions it; a failed connection is retried
     * (CONNECT_RETRY_LIMIT times) after a new scan for the device (ScanRetryTask).
     */
    void connectDevice(final BluetoothDevice bluetoothDevice, Object connectParams) {
        handler.postDelayed(() -> {
            ProvisioningDevice device = provisioningDevice;
            VirtualLight light = VirtualMesh.getLight(bluetoothDevice.getAddress());
            String failure = null;
            if (light == null || !light.inRange) {
                if (retryCount < CONNECT_RETRY_LIMIT) {
                    retryCount++;
                    handler.post(new ScanRetryTask(this, device));
                    return;
                }
                failure = "device not found";
            } else if (light.isProvisioned()) {
                failure = "device already provisioned";
            }
            if (failure != null) {
                mode = Mode.MODE_IDLE;
                dispatch(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device, null, failure));
                return;
            }
            byte[] deviceKey = new byte[16];
            new SecureRandom().nextBytes(deviceKey);
            light.provision(device.getUnicastAddress(), configuration.networkKey, deviceKey);
            dispatch(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, device, deviceKey, "provision success"));
        }, VirtualMesh.LATENCY_MS * 4);
    }

    void logStep(String step) {
        MeshLog.i("provision: " + step);
    }

    void reportStep(AddDeviceStepBean step) {
        MeshLog.w("provision step " + step.getCode() + ": " + step.getStep());
    }

    /** The BLE scanner: finds a device's advert again. */
    class DeviceScanner {

        /**
         * Scans (SCAN_TIMEOUT_MS at most) for the advert of device mac that rule takes; emits it
         * as read from the advert, or fails with a TimeoutException.
         */
        Observable<NetworkingDeviceWrapper> seekForTargetBloothDevice(ScanDeviceRuleListener rule, boolean once, String mac, String reason) {
            return Observable.create(emitter -> {
                MeshLog.i("scan for " + mac + ": " + reason);
                long end = System.currentTimeMillis() + SCAN_TIMEOUT_MS;
                while (!emitter.isDisposed()) {
                    VirtualLight light = VirtualMesh.getLight(mac);
                    if (light != null && light.inRange) {
                        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(light.mac);
                        byte[] record = light.scanRecord();
                        if (rule.checkIsTarget(device, light.rssi, record, null)) {
                            emitter.onNext(LDSMeshUtil.isMeshUnProvisionAdv(device, light.rssi, record));
                            emitter.onComplete();
                            return;
                        }
                    }
                    if (System.currentTimeMillis() > end) {
                        emitter.onError(new TimeoutException("no advert of " + mac));
                        return;
                    }
                    Thread.sleep(50);
                }
            });
        }
    }

    void startBinding(final int meshAddress) {
        mode = Mode.MODE_BIND;
        handler.postDelayed(() -> {
            VirtualLight light = findByAddress(meshAddress);
            mode = Mode.MODE_IDLE;
            if (light == null) {
                dispatch(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_FAIL, meshAddress, 0, "node not found"));
                return;
            }
            light.appKeyBound = true;
            // the provisioning link stays up as the proxy link when there was none
            if (directLight == null) {
                directLight = light;
                lastDirectMac = light.mac;
                login = true;
            }
            dispatch(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_SUCCESS, meshAddress, 1, "bind success"));
        }, VirtualMesh.LATENCY_MS * 4);
    }

    void autoConnect(AutoConnectParameters parameters) {
        mode = Mode.MODE_AUTO_CONNECT;
        handler.post(() -> {
            preferLast = parameters.b;
            if (parameters.c && directLight != null) {
                disconnect("reconnect requested");
            }
            VirtualLight light = directLight;
            if (login && light != null && inNetwork(light)) {
                dispatch(new AutoConnectEvent(this, light.unicastAddress));
                return;
            }
            if (configuration.deviceKeyMap.isEmpty()) {
                dispatch(new MeshEvent(this, MeshEvent.EVENT_TYPE_MESH_EMPTY, "no node in the network"));
                return;
            }
            tryConnect();
        });
    }

    void idle(boolean disconnect) {
        mode = Mode.MODE_IDLE;
        if (disconnect) {
            handler.post(() -> disconnect("idle"));
        }
    }

    // ---- what VirtualMesh calls

    void onLightInRange(final VirtualLight light) {
        handler.post(() -> {
            if (mode == Mode.MODE_SCAN && !light.isProvisioned() && light.inRange) {
                synchronized (this) {
                    if (!reportedScan.add(light.mac)) {
                        return;
                    }
                }
                handler.postDelayed(() -> {
                    if (mode == Mode.MODE_SCAN) {
                        dispatch(new ScanEvent(this, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(light.mac), light.rssi, light.scanRecord()));
                    }
                }, VirtualMesh.LATENCY_MS);
            } else if (mode == Mode.MODE_AUTO_CONNECT && !login) {
                tryConnect();
            }
        });
    }

    /** Messages a light sends by itself (a report) reach the phone like answers. */
    void publish(final VirtualLight light, List<VirtualLight.Reply> replies) {
        if (!login || !inNetwork(light)) {
            return;
        }
        long delay = VirtualMesh.LATENCY_MS;
        for (final VirtualLight.Reply reply : replies) {
            final int seq;
            synchronized (this) {
                seq = ++sequence;
            }
            handler.postDelayed(() -> dispatch(new StatusNotificationEvent(this, new NotificationMessage(light.unicastAddress, seq, reply.opcode, reply.params))), delay);
            delay += 5;
        }
    }

    void onLightGone(final VirtualLight light) {
        handler.post(() -> {
            if (light == directLight) {
                disconnect("direct node out of range");
            }
        });
    }

    // ---- link

    private void tryConnect() {
        if (mode != Mode.MODE_AUTO_CONNECT || login) {
            return;
        }
        final VirtualLight candidate = bestCandidate();
        if (candidate == null) {
            return;
        }
        handler.postDelayed(() -> {
            if (mode == Mode.MODE_AUTO_CONNECT && !login && inNetwork(candidate)) {
                directLight = candidate;
                lastDirectMac = candidate.mac;
                login = true;
                dispatch(new AutoConnectEvent(this, candidate.unicastAddress));
            }
        }, VirtualMesh.LATENCY_MS * 3);
    }

    private VirtualLight bestCandidate() {
        VirtualLight best = null;
        int bestRank = Integer.MIN_VALUE;
        for (VirtualLight light : VirtualMesh.lights()) {
            if (!inNetwork(light)) {
                continue;
            }
            int rank = light.rssi;
            synchronized (this) {
                if (preferLast && light.mac.equals(lastDirectMac)) {
                    rank += 2000;
                } else if (onlineMacs.contains(light.mac)) {
                    rank += 1000;
                }
            }
            if (rank > bestRank) {
                best = light;
                bestRank = rank;
            }
        }
        return best;
    }

    private void disconnect(String desc) {
        if (directLight == null && !login) {
            return;
        }
        directLight = null;
        login = false;
        dispatch(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED, desc));
        if (mode == Mode.MODE_AUTO_CONNECT) {
            tryConnect();
        }
    }

    /** Whether the light is powered, provisioned into the configured network and reachable. */
    private boolean inNetwork(VirtualLight light) {
        if (!light.inRange || !light.isProvisioned()) {
            return false;
        }
        MeshConfiguration config = configuration;
        if (light.networkKey == null) {
            return config.deviceKeyMap.containsKey(light.unicastAddress);
        }
        return Arrays.equals(light.networkKey, config.networkKey);
    }

    private VirtualLight findByAddress(int address) {
        for (VirtualLight light : VirtualMesh.lights()) {
            if (light.unicastAddress == address && inNetwork(light)) {
                return light;
            }
        }
        return null;
    }

    /** The message reaches every light it is addressed to; their answers travel back. */
    private void deliver(int dst, int opcode, byte[] params) {
        if (!login) {
            return;
        }
        int order = 0;
        for (final VirtualLight light : VirtualMesh.lights()) {
            if (!inNetwork(light)) {
                continue;
            }
            boolean addressed = dst == ADDRESS_ALL_NODES
                    || dst == light.unicastAddress
                    || (dst >= 0xC000 && light.subscriptions.contains(dst));
            if (!addressed) {
                continue;
            }
            final int src = light.unicastAddress;
            List<VirtualLight.Reply> replies = light.handle(opcode, params);
            long delay = VirtualMesh.LATENCY_MS + 10L * order++;
            for (final VirtualLight.Reply reply : replies) {
                final int seq;
                synchronized (this) {
                    seq = ++sequence;
                }
                handler.postDelayed(() -> {
                    NotificationMessage notification = new NotificationMessage(reply.src != 0 ? reply.src : src, seq, reply.opcode, reply.params);
                    onBlobStatus(reply.opcode);
                    blobTransfer.onNotification(notification);
                    dispatch(new StatusNotificationEvent(this, notification));
                }, delay);
                delay += 5;
            }
            if (opcode == Opcode.NODE_RESET.value) {
                handler.postDelayed(() -> {
                    light.reset();
                    if (light == directLight) {
                        disconnect("direct node reset");
                    }
                }, delay);
            }
        }
    }

    // ---- mesh OTA (BLOB Transfer)

    /** The status a BLOB request asks for; null for other messages. */
    private static Opcode blobStatusOf(Opcode request) {
        if (request == Opcode.BLOB_INFORMATION_GET) {
            return Opcode.BLOB_INFORMATION_STATUS;
        } else if (request == Opcode.BLOB_TRANSFER_START || request == Opcode.BLOB_TRANSFER_GET) {
            return Opcode.BLOB_TRANSFER_STATUS;
        } else if (request == Opcode.BLOB_BLOCK_START || request == Opcode.BLOB_BLOCK_GET) {
            return Opcode.BLOB_BLOCK_STATUS;
        }
        return null;
    }

    /** Reports the request as failed to BlobTransfer unless its status comes within timeoutMs. */
    private void waitForBlobStatus(int requestOpcode, int statusOpcode, long timeoutMs) {
        Runnable timeout = () -> {
            synchronized (blobWaits) {
                blobWaits.remove(statusOpcode);
            }
            blobTransfer.notifyMessageFailed(requestOpcode);
        };
        synchronized (blobWaits) {
            Runnable previous = blobWaits.put(statusOpcode, timeout);
            if (previous != null) {
                handler.removeCallbacks(previous);
            }
        }
        handler.postDelayed(timeout, timeoutMs);
    }

    private void onBlobStatus(int statusOpcode) {
        Runnable timeout;
        synchronized (blobWaits) {
            timeout = blobWaits.remove(statusOpcode);
        }
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
    }

    private void dispatch(Event<String> event) {
        if (eventHandler != null) {
            eventHandler.onEventHandle(event);
        }
    }
}
