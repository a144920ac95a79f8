// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .TransferMode), a source module no registry serves: the Transfer Mode field of the BLOB Transfer
// messages (Mesh Model spec, BLOB Transfer model).
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

public enum TransferMode {
    /** no active transfer */
    NONE(0x00),
    /** the client pushes the chunks */
    PUSH(0x01),
    /** the server asks for the chunks it misses */
    PULL(0x02);

    public final int value;

    TransferMode(int value) {
        this.value = value;
    }
}
