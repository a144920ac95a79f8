// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.event.ProvisioningEvent),
// a source module no registry serves: the outcome of provisioning one device.
package com.telink.ble.mesh.foundation.event;

import android.os.Parcel;

import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;

public class ProvisioningEvent extends Event<String> {

    public static final String EVENT_TYPE_PROVISION_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS";
    public static final String EVENT_TYPE_PROVISION_FAIL = "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL";

    private final ProvisioningDevice provisioningDevice;
    /** the device key the provisioner and the device agreed on; null on failure */
    private final byte[] deviceKey;
    private final String desc;

    public ProvisioningEvent(Object sender, String type, ProvisioningDevice provisioningDevice, byte[] deviceKey, String desc) {
        super(sender, type);
        this.provisioningDevice = provisioningDevice;
        this.deviceKey = deviceKey;
        this.desc = desc;
    }

    public ProvisioningDevice getProvisioningDevice() {
        return provisioningDevice;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeByteArray(deviceKey);
        dest.writeString(desc);
    }
}
