// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobBlockGetMessage), a source module no registry serves: BLOB Block Get (Mesh Model spec, BLOB
// Transfer model), answered by BLOB Block Status with the chunks of the current block still missing.
// No parameters.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;

public class BlobBlockGetMessage extends MeshMessage {

    /** The message to destinationAddress (appKeyIndex: its app key; the virtual radio encrypts nothing). */
    public static BlobBlockGetMessage R(int destinationAddress, int appKeyIndex) {
        BlobBlockGetMessage message = new BlobBlockGetMessage();
        message.setAddress(destinationAddress);
        message.setOpcode(Opcode.BLOB_BLOCK_GET.value);
        message.setParams(new byte[0]);
        return message;
    }
}
