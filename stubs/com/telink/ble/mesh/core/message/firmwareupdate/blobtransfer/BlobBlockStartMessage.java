// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobBlockStartMessage), a source module no registry serves: BLOB Block Start (Mesh Model spec, BLOB
// Transfer model), answered by BLOB Block Status. Parameters: block number (2), chunk size (2),
// little-endian.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;

public class BlobBlockStartMessage extends MeshMessage {

    /** Starts block blockNumber, sent in chunks of chunkSize bytes (appKeyIndex: as in the other BLOB messages). */
    public static BlobBlockStartMessage R(int destinationAddress, int appKeyIndex, int blockNumber, int chunkSize) {
        BlobBlockStartMessage message = new BlobBlockStartMessage();
        message.setAddress(destinationAddress);
        message.setOpcode(Opcode.BLOB_BLOCK_START.value);
        message.setParams(new byte[]{(byte) blockNumber, (byte) (blockNumber >> 8), (byte) chunkSize, (byte) (chunkSize >> 8)});
        return message;
    }
}
