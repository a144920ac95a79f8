/*
 * Computes a 16-bit CRC one bit at a time, starting from 0 and processing each byte's low bit
 * first. The table chooses whether to XOR in the constant from the bit that falls out of the
 * register. crc16Bytes gives the result low byte first, and empty input yields 0, or {0, 0}.
 */
package com.garnorex.base.utils;

public abstract class Crc16Utils {

    private static final int[] CRC16_TABLE = {
            0x0000,        // 最低位为 0
            0xA001         // 最低位为 1
    };

    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            int byteVal = b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // The low bit of the register XORed with the next data bit decides whether the
                // constant is applied after the shift.
                int bit = (crc ^ byteVal) & 1;
                crc >>= 1;
                byteVal >>= 1;

                crc ^= CRC16_TABLE[bit];
            }
        }
        return crc;
    }

    public static byte[] crc16Bytes(byte[] data) {
        int crc = crc16(data);
        return new byte[]{
                (byte) (crc & 0xFF),
                (byte) ((crc >> 8) & 0xFF)
        };
    }

}
