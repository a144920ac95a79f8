package com.garnorex.utils;

import java.nio.ByteOrder;

/** Integers to and from the byte fields of the lights' UDP packets. */
public class ByteUtils2 {

    /** Up to 4 bytes, unsigned, in the given order. */
    public static int bytesToInt(byte[] bytes, ByteOrder order) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[order == ByteOrder.LITTLE_ENDIAN ? bytes.length - 1 - i : i] & 0xFF;
            value = value << 8 | b;
        }
        return value;
    }

    /** length bytes of value, little-endian, as the packets carry them (device id). */
    public static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
