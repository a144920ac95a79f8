// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobInfoStatusMessage), a source module no registry serves: BLOB Information Status (Mesh Model spec,
// BLOB Transfer model). Parameters, little-endian: min block size log (1), max block size log (1), max
// chunks per block (2), max chunk size (2), max BLOB size (4), server MTU size (2), supported transfer
// modes (1: bit 0 push, bit 1 pull). Getters keep the fork's minified names.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import android.os.Parcel;

import com.telink.ble.mesh.core.message.StatusMessage;

public class BlobInfoStatusMessage extends StatusMessage {

    private byte[] params;
    private int maxBlockSizeLog;
    private int maxChunkSize;
    private int supportedModes;

    @Override
    public void parse(byte[] params) {
        this.params = params;
        maxBlockSizeLog = params[1] & 0xFF;
        maxChunkSize = (params[4] & 0xFF) | (params[5] & 0xFF) << 8;
        supportedModes = params[12] & 0xFF;
    }

    /** max block size log */
    public int c() {
        return maxBlockSizeLog;
    }

    /** max chunk size */
    public int d() {
        return maxChunkSize;
    }

    /** whether the server takes PULL transfers */
    public boolean e() {
        return (supportedModes & 0x02) != 0;
    }

    /** whether the server takes PUSH transfers */
    public boolean f() {
        return (supportedModes & 0x01) != 0;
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
