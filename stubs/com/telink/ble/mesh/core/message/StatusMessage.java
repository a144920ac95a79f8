// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.StatusMessage), a
// source module no registry serves. The app reads status values from NotificationMessage params
// itself, so this stand-in knows no typed status classes and create answers null.
package com.telink.ble.mesh.core.message;

import android.os.Parcelable;

public abstract class StatusMessage implements Parcelable {

    /** Fills the fields from the raw status params. */
    public abstract void parse(byte[] params);

    /** The typed status for opcode, parsed from params; null for an opcode without one. */
    public static StatusMessage create(int opcode, byte[] params) {
        return null;
    }
}
