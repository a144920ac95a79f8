// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobTransferStatusMessage), a source module no registry serves: BLOB Transfer Status (Mesh Model spec,
// BLOB Transfer model). Parameters: status (bits 0-3) and transfer mode (bits 6-7), transfer phase (1),
// then, during a transfer, the BLOB ID (8). Getters keep the fork's minified names.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import android.os.Parcel;

import com.telink.ble.mesh.core.message.StatusMessage;

public class BlobTransferStatusMessage extends StatusMessage {

    private byte[] params;
    private int status;

    @Override
    public void parse(byte[] params) {
        this.params = params;
        status = params[0] & 0x0F;
    }

    /** status code */
    public int c() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(params);
    }
}
