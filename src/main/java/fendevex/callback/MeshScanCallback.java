package fendevex.callback;

import fendevex.model.NetworkingDevice;

/** Unprovisioned devices found while scanning. */
public interface MeshScanCallback {

    /** advertisingData: the advert as hex */
    void onDeviceFound(NetworkingDevice device, String meshDeviceId, String mac, String advertisingData);
}
