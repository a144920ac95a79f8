/*
 * Holds one tag-length-value record split out of a received UDP reply, with the tag, the value
 * length and the value bytes; toString prints the value as hex for logging.
 */
package com.garnorex.sender.lua;

import com.garnorex.base.utils.HexUtils;

public class TlvData {
    public int tag;
    public int length;
    public byte[] value;

    public TlvData(int tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    @Override
    public String toString() {
        return "TLVData{" +
                "tag=" + tag +
                ", length=" + length +
                ", value=" + HexUtils.toHex(value) +
                '}';
    }
}
