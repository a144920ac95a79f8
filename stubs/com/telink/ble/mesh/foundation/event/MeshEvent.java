// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.event.MeshEvent), a
// source module no registry serves: link-level events.
package com.telink.ble.mesh.foundation.event;

import android.os.Parcel;

import com.telink.ble.mesh.foundation.Event;

public class MeshEvent extends Event<String> {

    /** the link to the direct node dropped; the fork's value, listened for by MeshOTAManager */
    public static final String EVENT_TYPE_DISCONNECTED = "com.telink.ble.com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED";
    /** auto-connect was asked for a network without nodes */
    public static final String EVENT_TYPE_MESH_EMPTY = "com.telink.ble.mesh.EVENT_TYPE_MESH_EMPTY";

    private final String desc;

    public MeshEvent(Object sender, String type, String desc) {
        super(sender, type);
        this.desc = desc;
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
        dest.writeString(desc);
    }
}
