package fendevex.callback;

import fendevex.model.NetworkingDevice;

/** Outcome of adding (provisioning and binding) a device. */
public interface MeshBindCallback {

    /** nativeJsonStr: the new node as JSON */
    void onBindSuccess(String mac, NetworkingDevice networkingDevice, String nativeJsonStr);

    void onBindFail(int code, String msg);
}
