// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.event.AutoConnectEvent),
// a source module no registry serves: the proxy link to the network is up.
package com.telink.ble.mesh.foundation.event;

import android.os.Parcel;

import com.telink.ble.mesh.foundation.Event;

public class AutoConnectEvent extends Event<String> {

    public static final String EVENT_TYPE_AUTO_CONNECT_LOGIN = "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN";

    /** unicast address of the node the phone is connected to */
    private final int connectedAddress;

    public AutoConnectEvent(Object sender, int connectedAddress) {
        super(sender, EVENT_TYPE_AUTO_CONNECT_LOGIN);
        this.connectedAddress = connectedAddress;
    }

    public int getConnectedAddress() {
        return connectedAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(connectedAddress);
    }
}
