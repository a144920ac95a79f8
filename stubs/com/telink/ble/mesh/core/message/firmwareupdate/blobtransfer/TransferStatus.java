// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .TransferStatus), a source module no registry serves: the status codes of the BLOB Transfer
// Server's status messages (Mesh Model spec, BLOB Transfer model).
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

public enum TransferStatus {
    SUCCESS(0x00, "success"),
    INVALID_BLOCK_NUMBER(0x01, "invalid block number"),
    INVALID_BLOCK_SIZE(0x02, "invalid block size"),
    INVALID_CHUNK_SIZE(0x03, "invalid chunk size"),
    WRONG_PHASE(0x04, "wrong phase"),
    INVALID_PARAMETER(0x05, "invalid parameter"),
    WRONG_BLOB_ID(0x06, "wrong BLOB ID"),
    BLOB_TOO_LARGE(0x07, "BLOB too large"),
    UNSUPPORTED_TRANSFER_MODE(0x08, "unsupported transfer mode"),
    INTERNAL_ERROR(0x09, "internal error"),
    INFORMATION_UNAVAILABLE(0x0A, "information unavailable"),
    /** a code the spec does not define */
    UNKNOWN_ERROR(0xFF, "unknown error");

    public final int code;
    public final String desc;

    TransferStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The status of code; UNKNOWN_ERROR for a code the spec does not define. */
    public static TransferStatus valueOf(int code) {
        for (TransferStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN_ERROR;
    }
}
