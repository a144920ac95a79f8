/*
 * Converts between byte arrays and uppercase hex text, with an optional separator between bytes.
 * Also compares byte arrays by content, fills random arrays from SecureRandom, and reverses byte
 * order. Each method is static and keeps no state.
 */
package com.garnorex.base.utils;

import java.security.SecureRandom;

/**
 * 十六进制工具
 *
 */
public abstract class HexUtils {

    /**
     * Index 0–15 maps a nibble to its uppercase digit.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节 转 16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String toHex(byte[] bytes) {
        return toHexWithSeparator(bytes, "");
    }

    /**
     * 字节 转 16进制字符串 自定义分隔符
     * 0220 0721 0965 0519 0000 00E7 FFFF FFFF 0002 0060 0073 00FB
     *
     * @param bytes     字节数组
     * @param separator 分隔符
     * @return
     */

    public static String toHexWithSeparator(byte[] bytes, String separator) {
        // Null and empty input both give "" rather than null.
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        boolean noSeparator = (separator == null || separator.length() == 0);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking widens the signed byte to 0–255; for example (byte)0xFF is -1 and becomes
            // 255.
            int v = bytes[i] & 0xFF;
            if (i != 0 && !noSeparator) {
                sb.append(separator);
            }

            // The high nibble goes first. Example: {0x0A, 0xFF} with ":" gives "0A:FF".
            sb.append(HEX_DIGITS[v >>> 4]);
            sb.append(HEX_DIGITS[v & 0x0F]);
        }

        return sb.toString(); //返回成为字符串
    }

    private static byte hexCharToByte(char c) {
        // indexOf finds uppercase digits only; a character outside the table yields (byte)-1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 数组内容比较
     *
     * @param src
     * @param dst
     * @return
     */
    public static boolean bytesEqual(byte[] src, byte[] dst) {
        // Covers the case where both are null or both are the same array.
        if (src == dst) {
            return true;
        }

        if (src == null || dst == null || src.length != dst.length) {
            return false;
        }

        for (int i = 0; i < src.length; i++) {
            if (src[i] != dst[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 随机数组
     *
     * @param size
     * @return
     */
    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // A new SecureRandom instance is made on each call; size 0 returns an empty array.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * 字符串 转 byte数组
     *
     * @param source
     * @return
     */
    public static byte[] hexToBytes(String source) {
        if (source == null || source.equals("")) {
            return null;
        }

        // Uppercasing is needed because hexCharToByte matches only "0–9A–F". Null or "" returns
        // null.
        source = source.toUpperCase();

        // Integer division means a trailing odd character is not read.
        int bytesLength = source.length() / 2;
        char[] chars = source.toCharArray();
        byte[] bytes = new byte[bytesLength];
        for (int i = 0; i < bytesLength; i++) {
            // Example: "0aff" becomes "0AFF", giving 0<<4|10 = 0x0A and 15<<4|15 = (byte)0xFF.
            bytes[i] = (byte) ((hexCharToByte(chars[i * 2]) << 4) | hexCharToByte(chars[i * 2 + 1]));
        }
        return bytes;
    }

    /**
     * 00-FF byte数组
     *
     * @param s
     * @return
     */
    public static byte[] hexToBytesPadded(String s) {
        if (s == null) {
            return null;
        }

        // Only a one-character string is padded: "A" becomes "0A" and gives {0x0A}. parseInt
        // accepts either case here, and a non-hex pair throws NumberFormatException.
        if (s.length() == 1) {
            s = "0" + s;
        }
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * 数组倒序
     *
     * @param bytes
     * @return
     */
    public static byte[] reverseBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] buf = new byte[bytes.length];
        // Copies into a new array, so the input is left unchanged; an empty array returns an empty
        // array.
        for (int i = 0, j = bytes.length - 1; i < buf.length; i++, j--)
            buf[i] = bytes[j];
        return buf;
    }

}
