// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.MeshUtils), a source module
// no registry serves. Only the helpers the app calls, under the fork's minified names.
package com.telink.ble.mesh.core;

import android.content.Context;

import java.nio.ByteOrder;

import fendevex.util.SharedPreferenceHelper;

public final class MeshUtils {

    private MeshUtils() {
    }

    /** One byte as two upper-case hex digits: 27 gives "1B". */
    public static String i(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /** Two bytes, little-endian, as four hex digits: 2700 (0x0A8C) gives "8C0A". */
    public static String h(int value) {
        return i(value) + i(value >> 8);
    }

    /** Reads back a 16-bit value written by {@link #h} and parsed as one hex number: 0x8C0A gives 2700. */
    public static int v(int value) {
        return ((value & 0xFF) << 8) | ((value >> 8) & 0xFF);
    }

    /** Hex text to bytes; an odd last digit is dropped, null or blank gives an empty array. */
    public static byte[] t(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String s = hex.replace(" ", "").replace(":", "");
        byte[] out = new byte[s.length() / 2];
        for (int k = 0; k < out.length; k++) {
            out[k] = (byte) Integer.parseInt(s.substring(k * 2, k * 2 + 2), 16);
        }
        return out;
    }

    /** The low len bytes of value in the given order. */
    public static byte[] o(int value, int len, ByteOrder order) {
        byte[] out = new byte[len];
        for (int k = 0; k < len; k++) {
            byte b = (byte) (value >> (8 * k));
            if (order == ByteOrder.LITTLE_ENDIAN) {
                out[k] = b;
            } else {
                out[len - 1 - k] = b;
            }
        }
        return out;
    }

    /** Up to four bytes read as an unsigned number in the given order. */
    public static int c(byte[] bytes, ByteOrder order) {
        int value = 0;
        for (int k = 0; k < bytes.length; k++) {
            int b = bytes[order == ByteOrder.LITTLE_ENDIAN ? bytes.length - 1 - k : k] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /** log2 of a power of two, e.g. a block size of 4096 gives 12. */
    public static int q(int powerOfTwo) {
        return 31 - Integer.numberOfLeadingZeros(powerOfTwo);
    }

    /** Fork only: whether houseId is the house the app currently has selected. */
    public static boolean p(Context context, String houseId) {
        return houseId != null && houseId.equals(SharedPreferenceHelper.getHouseId(context));
    }
}
