package fendevex.callback;

/** Progress and result of a firmware upgrade, per device mac. */
public interface MeshOTACallback {

    /** progress in percent; remainMinutes: estimated minutes left (0 when unknown). */
    void onProgress(int progress, String mac, int remainMinutes);

    /** The upgrade moved to another stage. */
    void onStage(int stage);

    void onSuccess(String mac);

    void onFail(int errorCode, String message, String mac);

    /** The user stopped the upgrade. */
    void onStop(String mac);
}
