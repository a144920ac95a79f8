// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer
// .BlobBlockStatusMessage), a source module no registry serves: BLOB Block Status (Mesh Model spec, BLOB
// Transfer model). Parameters: status (bits 0-3) and format (bits 6-7: 0 all chunks missing, 1 none
// missing, 2 some missing, 3 encoded missing chunks), block number (2), chunk size (2), then for format
// 2 a bit field of the missing chunks (bit n: chunk n) or for format 3 their numbers, UTF-8 encoded.
// Getters keep the fork's minified names.
package com.telink.ble.mesh.core.message.firmwareupdate.blobtransfer;

import android.os.Parcel;

import com.telink.ble.mesh.core.message.StatusMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BlobBlockStatusMessage extends StatusMessage {

    private byte[] params;
    private int status;
    private int format;
    private final List<Integer> missingChunks = new ArrayList<>();
    private final List<Integer> encodedMissingChunks = new ArrayList<>();

    @Override
    public void parse(byte[] params) {
        this.params = params;
        status = params[0] & 0x0F;
        format = (params[0] >> 6) & 0x03;
        if (format == 2) {
            for (int k = 0; k < (params.length - 5) * 8; k++) {
                if ((params[5 + k / 8] & (1 << (k % 8))) != 0) {
                    missingChunks.add(k);
                }
            }
        } else if (format == 3) {
            new String(params, 5, params.length - 5, StandardCharsets.UTF_8).codePoints().forEach(encodedMissingChunks::add);
        }
    }

    /** encoded missing chunks (format 3) */
    public List<Integer> c() {
        return encodedMissingChunks;
    }

    /** format */
    public int d() {
        return format;
    }

    /** missing chunks (format 2) */
    public List<Integer> e() {
        return missingChunks;
    }

    /** status code */
    public int f() {
        return status;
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
