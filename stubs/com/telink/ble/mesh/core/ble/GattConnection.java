// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.ble.GattConnection), a
// source module no registry serves. The link to the direct node of the virtual mesh: RSSI reads
// answer with the virtual light's signal. Members under the fork's minified names.
package com.telink.ble.mesh.core.ble;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

public class GattConnection {

    public interface OnRemoteRssiCallback {
        void a(int rssi);
    }

    /** Supplies the current RSSI of the connected node; null while not connected. */
    public interface RssiSource {
        Integer currentRssi();
    }

    private final Map<String, OnRemoteRssiCallback> rssiCallbacks = new LinkedHashMap<>();
    private final Queue<Object> requests = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RssiSource source;

    public GattConnection(RssiSource source) {
        this.source = source;
    }

    /** Adds a callback for the next RSSI read, under key. */
    public synchronized void u(String key, OnRemoteRssiCallback callback) {
        rssiCallbacks.put(key, callback);
    }

    /** Reads the remote RSSI; the callbacks get it asynchronously, nothing comes while not connected. */
    public void n0() {
        final Integer rssi = source.currentRssi();
        if (rssi == null) {
            return;
        }
        handler.postDelayed(() -> {
            Map<String, OnRemoteRssiCallback> callbacks;
            synchronized (GattConnection.this) {
                callbacks = new LinkedHashMap<>(rssiCallbacks);
                rssiCallbacks.clear();
            }
            for (OnRemoteRssiCallback callback : callbacks.values()) {
                callback.a(rssi);
            }
        }, 20);
    }

    /** Pending GATT requests; the virtual link sends at once, so none wait. */
    public Queue<Object> P() {
        return requests;
    }
}
