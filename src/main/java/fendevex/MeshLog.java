/*
 * Static helpers that write log lines through Timber under fixed tags. The info, warn, error and
 * feature logs write whatever the flag says; MeshLogNew and MeshScanLog check the same flag for
 * their debug and verbose lines.
 */
package fendevex;

import timber.log.Timber;

/**
 * Log of the mesh layer. Debug and verbose lines are written only while SIGMesh.enableLog is on;
 * each feature's log has its own tag.
 */
public class MeshLog {

    private static final String TAG = "SIGMesh";

    /**
     * Starts true, so lines are written until SIGMesh.enableLog(false); volatile so a change made
     * on one thread reaches every logging thread without locking.
     */
    static volatile boolean enabled = true;

    public static void v(String msg) {
        if (enabled) {
            Timber.tag(TAG).v(msg);
        }
    }

    public static void d(String msg) {
        if (enabled) {
            Timber.tag(TAG).d(msg);
        }
    }

    public static void i(String msg) {
        Timber.tag(TAG).i(msg);
    }

    public static void w(String msg) {
        Timber.tag(TAG).w(msg);
    }

    public static void e(String msg) {
        Timber.tag(TAG).e(msg);
    }

    /**
     * Goes through d, so it is silenced with the flag too.
     */
    public static void debugInfo(String msg) {
        d(msg);
    }

    /** send/receive steps of one message */
    public static void messageLifeCircleLog(String msg) {
        if (enabled) {
            Timber.tag("MeshMessage").d(msg);
        }
    }

    public static void logMeshOta(String msg) {
        Timber.tag("MeshOta").i(msg);
    }

    public static void logBatteryChargeRecord(String msg) {
        Timber.tag("BatteryRecord").i(msg);
    }

    public static void logDiyLightShow(String msg) {
        Timber.tag("DiyLightShow").i(msg);
    }

    public static void logDiyLightShowV2(String msg) {
        Timber.tag("DiyLightShowV2").i(msg);
    }

    public static void logDiyLightShowV3(String msg) {
        Timber.tag("DiyLightShowV3").i(msg);
    }

    public static void logMusicRhythm(String msg) {
        Timber.tag("MusicRhythm").i(msg);
    }

    /**
     * Same tag as logMusicRhythm, at warn level, so both show together when filtering by tag.
     */
    public static void logMusicRhythmWarn(String msg) {
        Timber.tag("MusicRhythm").w(msg);
    }
}
