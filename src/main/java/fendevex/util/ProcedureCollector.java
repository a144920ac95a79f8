package fendevex.util;

import com.garnorex.log.elk.ElkLogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fendevex.MeshLog;

/**
 * Collects the steps of a long procedure (provisioning a device, an OTA, auto-connect) under its
 * key, so that a failure can be reported to ELK with every step that led to it.
 */
public class ProcedureCollector {

    public static final String FUNC_MESH_PROVISION = "meshProvision";
    public static final String FUNC_Mesh_OTA = "meshOta";

    /** when the last batch of devices started being added */
    public static volatile long startAddDevicesTime;

    private static final Map<String, List<String>> steps = new HashMap<>();
    private static final Set<String> provisionMacs = new HashSet<>();

    public static void startCollect(String key) {
        startCollect(key, 0);
    }

    /** level: 0 normal, 1 a procedure whose steps are also written to the mesh log */
    public static synchronized void startCollect(String key, int level) {
        steps.put(key, new ArrayList<>());
        if (level > 0) {
            MeshLog.i("procedure " + key + " started");
        }
    }

    /** Adds a step to the procedure key when it is being collected. */
    public static synchronized void collect(String key, String step) {
        List<String> list = steps.get(key);
        if (list != null) {
            list.add(step);
        }
    }

    /** Turns step collection for one device's provisioning on or off. */
    public static synchronized void setProvisionCollectEnable(String mac, boolean enable) {
        if (enable) {
            provisionMacs.add(mac);
            steps.put(mac, new ArrayList<>());
        } else {
            provisionMacs.remove(mac);
        }
    }

    /** Ends the procedure without reporting (it went well). */
    public static void endCollectAndClear(String key) {
        endCollectAndClear(key, "");
    }

    public static synchronized void endCollectAndClear(String key, String extra) {
        steps.remove(key);
        provisionMacs.remove(key);
    }

    /** Ends the procedure and reports its steps (it failed). */
    public static void endCollectThenReport(String key) {
        endCollectThenReport(key, "");
    }

    public static void endCollectThenReport(String key, String extra) {
        List<String> list;
        synchronized (ProcedureCollector.class) {
            list = steps.remove(key);
            provisionMacs.remove(key);
        }
        if (list != null) {
            ElkLogBuilder.create(ProcedureCollector.class).module("LdsBleMesh").traceId(key).level("failure")
                    .message("steps:" + list).extra(extra).build().report();
        }
    }

    /** Reports one line of a procedure to ELK. */
    public static void addAndReportELK(String message, String module, long threadId, String key) {
        ElkLogBuilder.create(ProcedureCollector.class).module(module).traceId(key).level("info")
                .message(message + ",thread:" + threadId).build().report();
    }
}
