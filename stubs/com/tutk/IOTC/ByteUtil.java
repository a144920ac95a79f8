// Stand-in for TUTK's ByteUtil (proprietary, not served): numbers from bytes, little-endian as the camera
// stand-in writes them.
package com.tutk.IOTC;

public class ByteUtil {

    public static int byte2int(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static long byte2long(byte[] b) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v |= (long) (b[i] & 0xff) << (8 * i);
        }
        return v;
    }

    public static short byteToShort(byte[] b) {
        return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
    }
}
