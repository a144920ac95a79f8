// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.foundation.event.StatusNotificationEvent),
// a source module no registry serves: one access message received from a node.
package com.telink.ble.mesh.foundation.event;

import android.os.Parcel;

import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;

public class StatusNotificationEvent extends Event<String> {

    public static final String EVENT_TYPE_NOTIFICATION_MESSAGE = "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE";

    private final NotificationMessage notificationMessage;

    public StatusNotificationEvent(Object sender, NotificationMessage notificationMessage) {
        super(sender, EVENT_TYPE_NOTIFICATION_MESSAGE);
        this.notificationMessage = notificationMessage;
    }

    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(notificationMessage, flags);
    }
}
