package fendevex;

import timber.log.Timber;

/** Log of scanning for unprovisioned devices. */
public class MeshScanLog {

    public static void d(String msg) {
        if (MeshLog.enabled) {
            Timber.tag("MeshScan").d(msg);
        }
    }
}
