// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate
// .UpdateStatus), a source module no registry serves: the status codes of the Firmware Update
// messages (Mesh Model spec, Firmware Update model), which the library also reads BLOB Transfer
// Status codes with.
package com.telink.ble.mesh.core.message.firmwareupdate;

public enum UpdateStatus {
    SUCCESS(0x00, "success"),
    INSUFFICIENT_RESOURCES(0x01, "insufficient resources"),
    WRONG_PHASE(0x02, "wrong phase"),
    INTERNAL_ERROR(0x03, "internal error"),
    WRONG_FIRMWARE_INDEX(0x04, "wrong firmware index"),
    METADATA_CHECK_FAILED(0x05, "metadata check failed"),
    TEMPORARILY_UNAVAILABLE(0x06, "temporarily unavailable"),
    BLOB_TRANSFER_BUSY(0x07, "BLOB transfer busy"),
    /** a code the spec does not define */
    UNKNOWN_ERROR(0xFF, "unknown error");

    public final int code;
    public final String desc;

    UpdateStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The status of code; UNKNOWN_ERROR for a code the spec does not define. */
    public static UpdateStatus valueOf(int code) {
        for (UpdateStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN_ERROR;
    }
}
