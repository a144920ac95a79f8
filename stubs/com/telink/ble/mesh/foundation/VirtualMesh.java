// Stands in for the BLE radio under the Telink SIG Mesh library (which no registry serves): the
// virtual mesh around the phone. The start command and tests put virtual lights in range with
// addLight; MeshController scans, provisions, connects and sends access messages through it, and
// the lights' answers come back as notifications on the main looper, a few milliseconds later,
// as from a radio.
package com.telink.ble.mesh.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VirtualMesh {

    /** Time a message takes over the air, one way. */
    public static final long LATENCY_MS = 30;

    private static final Map<String, VirtualLight> lights = new LinkedHashMap<>();

    private VirtualMesh() {
    }

    /** Puts an unprovisioned light in range; mac with or without colons. Returns the light. */
    public static VirtualLight addLight(String mac) {
        VirtualLight light = put(mac);
        notifyInRange(light);
        return light;
    }

    /**
     * Puts a light in range that is already provisioned with unicastAddress (as one listed in a
     * house's mesh.json): it belongs to the network whose configuration lists that address.
     */
    public static VirtualLight addLight(String mac, int unicastAddress) {
        VirtualLight light = put(mac);
        synchronized (VirtualMesh.class) {
            if (!light.isProvisioned()) {
                light.provision(unicastAddress, null, null);
                light.appKeyBound = true;
            }
        }
        notifyInRange(light);
        return light;
    }

    private static synchronized VirtualLight put(String mac) {
        String key = canonicalMac(mac);
        VirtualLight light = lights.get(key);
        if (light == null) {
            light = new VirtualLight(key);
            lights.put(key, light);
        }
        light.inRange = true;
        return light;
    }

    /** The light with this mac, or null. */
    public static synchronized VirtualLight getLight(String mac) {
        return lights.get(canonicalMac(mac));
    }

    public static synchronized List<VirtualLight> lights() {
        return new ArrayList<>(lights.values());
    }

    /** Powers a light off (out of range) or on again. */
    public static void setInRange(String mac, boolean inRange) {
        VirtualLight light;
        synchronized (VirtualMesh.class) {
            light = lights.get(canonicalMac(mac));
            if (light == null || light.inRange == inRange) {
                return;
            }
            light.inRange = inRange;
        }
        MeshController controller = controller();
        if (controller != null) {
            if (inRange) {
                controller.onLightInRange(light);
            } else {
                controller.onLightGone(light);
            }
        }
    }

    /** Sets a light's battery level (%); a low level is reported to the phone (-1: no battery). */
    public static void setBattery(String mac, int level) {
        VirtualLight light = getLight(mac);
        List<VirtualLight.Reply> replies = light.setBattery(level);
        MeshController controller = controller();
        if (controller != null) {
            controller.publish(light, replies);
        }
    }

    /** Makes a light send a vendor property status by itself (a report): property id, then data. */
    public static void report(String mac, int propertyId, byte... data) {
        VirtualLight light = getLight(mac);
        MeshController controller = controller();
        if (controller != null) {
            controller.publish(light, Collections.singletonList(VirtualLight.propertyStatus(propertyId, data)));
        }
    }

    /** Removes every light (between tests). */
    public static synchronized void clear() {
        for (VirtualLight light : new ArrayList<>(lights.values())) {
            setInRange(light.mac, false);
        }
        lights.clear();
    }

    /** AA:BB:CC:DD:EE:FF from a mac written with or without colons, in either case. */
    public static String canonicalMac(String mac) {
        String hex = mac.replace(":", "").toUpperCase(Locale.US);
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < hex.length(); k += 2) {
            if (k > 0) {
                out.append(':');
            }
            out.append(hex, k, Math.min(k + 2, hex.length()));
        }
        return out.toString();
    }

    private static void notifyInRange(VirtualLight light) {
        MeshController controller = controller();
        if (controller != null) {
            controller.onLightInRange(light);
        }
    }

    private static MeshController controller() {
        return MeshService.getInstance().m();
    }
}
