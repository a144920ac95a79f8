// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobChunkTransferMessage), a source module no registry serves: BLOB Chunk Transfer (Mesh Model spec,
// BLOB Transfer model), unacknowledged. Parameters: chunk number (2, little-endian), chunk data.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;

public class BlobChunkTransferMessage extends MeshMessage {

    private int chunkNumber;
    private int chunkSize;

    /** Chunk chunkNumber of the current block (appKeyIndex: as in the other BLOB messages). */
    public static BlobChunkTransferMessage R(int destinationAddress, int appKeyIndex, int chunkNumber, byte[] chunkData) {
        BlobChunkTransferMessage message = new BlobChunkTransferMessage();
        message.setAddress(destinationAddress);
        message.setOpcode(Opcode.BLOB_CHUNK_TRANSFER.value);
        byte[] params = new byte[2 + chunkData.length];
        params[0] = (byte) chunkNumber;
        params[1] = (byte) (chunkNumber >> 8);
        System.arraycopy(chunkData, 0, params, 2, chunkData.length);
        message.setParams(params);
        message.chunkNumber = chunkNumber;
        message.chunkSize = chunkData.length;
        return message;
    }

    @Override
    public String toString() {
        return "BlobChunkTransferMessage{chunkNumber=" + chunkNumber + ", chunkSize=" + chunkSize + "}";
    }
}
