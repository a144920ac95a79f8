package fendevex.callback;

import fendevex.SIGMesh;

/**
 * Answer of one smart (timer) command on a device: the command's answer reaches onSmartSuccess
 * with the smart id the command was sent for, failures and time-outs reach onSmartFail.
 */
public abstract class CustomSmartCallback extends MeshCustomcmdCallback<Object> {
    protected final SIGMesh sigMesh;
    private int meshSmartId;

    public CustomSmartCallback(SIGMesh sigMesh) {
        this.sigMesh = sigMesh;
        onCreate();
    }

    public abstract void onCreate();

    public abstract void onSmartSuccess(int smartId);

    public abstract void onSmartFail(int errorCode, String errorMsg, Object reference);

    public void setMeshSmartId(int meshSmartId) {
        this.meshSmartId = meshSmartId;
    }

    public int getMeshSmartId() {
        return meshSmartId;
    }

    @Override
    public void onSuccess(Object data) {
        onSmartSuccess(meshSmartId);
    }

    @Override
    public void onFail(int code, String msg, Object data) {
        onSmartFail(code, msg, data);
    }
}
