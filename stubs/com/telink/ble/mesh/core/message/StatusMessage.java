// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.StatusMessage), a
// source module no registry serves. The app reads most status values from NotificationMessage params
// itself; typed statuses exist only for the BLOB Transfer statuses that BlobTransfer hands on.
package com.telink.ble.mesh.core.message;

import android.os.Parcelable;

import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobBlockStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobInfoStatusMessage;
import com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer.BlobTransferStatusMessage;

public abstract class StatusMessage implements Parcelable {

    /** Fills the fields from the raw status params. */
    public abstract void parse(byte[] params);

    /** The typed status for opcode, parsed from params; null for an opcode without one. */
    public static StatusMessage create(int opcode, byte[] params) {
        StatusMessage status;
        if (opcode == Opcode.BLOB_INFORMATION_STATUS.value) {
            status = new BlobInfoStatusMessage();
        } else if (opcode == Opcode.BLOB_TRANSFER_STATUS.value) {
            status = new BlobTransferStatusMessage();
        } else if (opcode == Opcode.BLOB_BLOCK_STATUS.value) {
            status = new BlobBlockStatusMessage();
        } else {
            return null;
        }
        status.parse(params);
        return status;
    }
}
