// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobTransferStartMessage), a source module no registry serves: BLOB Transfer Start (Mesh Model spec,
// BLOB Transfer model), answered by BLOB Transfer Status. Parameters, little-endian: transfer mode (bits
// 6-7 of the first octet), BLOB ID (8), BLOB size (4), block size log (1), client MTU size (2).
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;

public class BlobTransferStartMessage extends MeshMessage {

    private TransferMode transferMode = TransferMode.PUSH;
    private long blobId;
    private int blobSize;
    private byte blockSizeLog;
    private int mtuSize;

    /** Starts the transfer of BLOB blobId, blobSize bytes in blocks of 2^blockSizeLog (appKeyIndex: as in the other BLOB messages). */
    public static BlobTransferStartMessage R(int destinationAddress, int appKeyIndex, long blobId, int blobSize, byte blockSizeLog, int mtuSize) {
        BlobTransferStartMessage message = new BlobTransferStartMessage();
        message.setAddress(destinationAddress);
        message.setOpcode(Opcode.BLOB_TRANSFER_START.value);
        message.blobId = blobId;
        message.blobSize = blobSize;
        message.blockSizeLog = blockSizeLog;
        message.mtuSize = mtuSize;
        return message;
    }

    /** Sets the transfer mode; PUSH until set. */
    public void S(TransferMode transferMode) {
        this.transferMode = transferMode;
    }

    @Override
    public byte[] getParams() {
        byte[] params = new byte[16];
        params[0] = (byte) (transferMode.value << 6);
        for (int k = 0; k < 8; k++) {
            params[1 + k] = (byte) (blobId >> (8 * k));
        }
        for (int k = 0; k < 4; k++) {
            params[9 + k] = (byte) (blobSize >> (8 * k));
        }
        params[13] = blockSizeLog;
        params[14] = (byte) mtuSize;
        params[15] = (byte) (mtuSize >> 8);
        return params;
    }
}
