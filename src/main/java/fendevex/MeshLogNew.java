package fendevex;

import timber.log.Timber;

/**
 * Log of the mesh service's page calls, mesh.json handling and OTA. Debug and verbose lines
 * follow SIGMesh.enableLog like MeshLog.
 */
public class MeshLogNew {

    private static final String TAG = "SIGMeshService";

    public static void v(String msg) {
        if (MeshLog.enabled) {
            Timber.tag(TAG).v(msg);
        }
    }

    public static void d(String msg) {
        if (MeshLog.enabled) {
            Timber.tag(TAG).d(msg);
        }
    }

    public static void i(String msg) {
        Timber.tag(TAG).i(msg);
    }

    public static void e(String msg) {
        Timber.tag(TAG).e(msg);
    }

    public static void meshJsonLog(String msg) {
        Timber.tag("MeshJson").i(msg);
    }

    public static void ota(String msg) {
        Timber.tag("MeshOta").i(msg);
    }

    public static void otaWarn(String msg) {
        Timber.tag("MeshOta").w(msg);
    }
}
