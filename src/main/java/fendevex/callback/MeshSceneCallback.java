package fendevex.callback;

import fendevex.SIGMesh;
import fendevex.model.Scene;

/** Outcome of storing or deleting a device's part of a scene. */
public abstract class MeshSceneCallback {

    protected final SIGMesh sigMesh;
    private final String callbackKey;

    public MeshSceneCallback(SIGMesh sigMesh, String callbackKey) {
        this.sigMesh = sigMesh;
        this.callbackKey = callbackKey;
    }

    public String getCallbackkey() {
        return callbackKey;
    }

    /**
     * @param sceneId the scene
     * @param scene   the scene as now kept
     * @param address the device's unicast address
     */
    public abstract void onSuccess(int sceneId, Scene scene, int address);

    public abstract void onFail(int code, String msg, Scene scene, int address);
}
