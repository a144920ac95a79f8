// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.event.BindingEvent), a
// source module no registry serves: the outcome of binding the app key to a new node's models.
package com.telink.ble.mesh.foundation.event;

import android.os.Parcel;

import com.telink.ble.mesh.foundation.Event;

public class BindingEvent extends Event<String> {

    public static final String EVENT_TYPE_BIND_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS";
    public static final String EVENT_TYPE_BIND_FAIL = "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL";

    private final int meshAddress;
    /** composition data: element count of the node */
    private final int elementCount;
    private final String desc;

    public BindingEvent(Object sender, String type, int meshAddress, int elementCount, String desc) {
        super(sender, type);
        this.meshAddress = meshAddress;
        this.elementCount = elementCount;
        this.desc = desc;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getElementCount() {
        return elementCount;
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
        dest.writeInt(meshAddress);
        dest.writeInt(elementCount);
        dest.writeString(desc);
    }
}
