package fendevex.callback;

/** Outcome of removing a device from the network. */
public interface MeshUnbindCallback {

    /** allSuccess: the device itself confirmed its reset */
    void onUnBindSuccess(String mac, int meshAddr, boolean allSuccess);

    void onUnBindFail(int code, String msg);
}
