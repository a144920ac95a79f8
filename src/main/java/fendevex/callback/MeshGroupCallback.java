package fendevex.callback;

/** Outcome of adding a device to a group or removing it from one. */
public interface MeshGroupCallback {

    /**
     * @param code    200
     * @param address the group address
     * @param retry   retries it took
     */
    void onSuccess(int code, int address, int retry);

    /**
     * @param code    error code
     * @param msg     reason
     * @param address the group address
     * @param retry   retries it took
     * @param target  the device's unicast address
     */
    void onFail(int code, String msg, int address, int retry, int target);
}
