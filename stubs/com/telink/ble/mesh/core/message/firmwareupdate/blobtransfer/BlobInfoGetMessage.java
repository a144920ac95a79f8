// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobInfoGetMessage), a source module no registry serves: BLOB Information Get (Mesh Model spec,
// BLOB Transfer model), answered by BLOB Information Status. No parameters.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.Opcode;

public class BlobInfoGetMessage extends MeshMessage {

    /** The message to destinationAddress (appKeyIndex: its app key; the virtual radio encrypts nothing). */
    public static BlobInfoGetMessage R(int destinationAddress, int appKeyIndex) {
        BlobInfoGetMessage message = new BlobInfoGetMessage();
        message.setAddress(destinationAddress);
        message.setOpcode(Opcode.BLOB_INFORMATION_GET.value);
        message.setParams(new byte[0]);
        return message;
    }
}
