// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobTransferGetMessage), a source module no registry serves: BLOB Transfer Get (Mesh Model spec,
// BLOB Transfer model), answered by BLOB Transfer Status. No parameters.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;

public class BlobTransferGetMessage extends MeshMessage {

    /** The message to destinationAddress (appKeyIndex: its app key; the virtual radio encrypts nothing). */
    public static BlobTransferGetMessage R(int destinationAddress, int appKeyIndex) {
        BlobTransferGetMessage message = new BlobTransferGetMessage();
        message.setAddress(destinationAddress);
        message.setOpcode(Opcode.BLOB_TRANSFER_GET.value);
        message.setParams(new byte[0]);
        return message;
    }
}
