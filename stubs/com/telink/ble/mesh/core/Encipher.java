// Stand-in for the Telink SIG Mesh SDK's Encipher (com.telink.ble.mesh.core), a source module no
// registry serves. Only what the app calls, under the SDK's minified names, computed as the
// Bluetooth Mesh Profile 1.0 (section 3.8.2) defines it.
package com.telink.ble.mesh.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Encipher {

    private Encipher() {
    }

    /**
     * k3, the network id of a 16-byte network key (8 bytes):
     * AES-CMAC_T("id64" || 0x01) mod 2^64, with T = AES-CMAC_SALT(n) and SALT = s1("smk3").
     */
    public static byte[] o(byte[] n) {
        byte[] salt = s1("smk3".getBytes(StandardCharsets.US_ASCII));
        byte[] t = aesCmac(n, salt);
        byte[] result = aesCmac(new byte[]{'i', 'd', '6', '4', 0x01}, t);
        return Arrays.copyOfRange(result, 8, 16);
    }

    /** s1(m) = AES-CMAC with the zero key. */
    private static byte[] s1(byte[] m) {
        return aesCmac(m, new byte[16]);
    }

    /** AES-CMAC (RFC 4493) of message under a 16-byte key. */
    private static byte[] aesCmac(byte[] message, byte[] key) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] k1 = doubleBlock(aes.doFinal(new byte[16]));
            byte[] k2 = doubleBlock(k1);

            int blocks = Math.max(1, (message.length + 15) / 16);
            boolean complete = message.length > 0 && message.length % 16 == 0;
            byte[] last = new byte[16];
            int lastStart = (blocks - 1) * 16;
            if (complete) {
                for (int i = 0; i < 16; i++) {
                    last[i] = (byte) (message[lastStart + i] ^ k1[i]);
                }
            } else {
                int rest = message.length - lastStart;
                System.arraycopy(message, lastStart, last, 0, rest);
                last[rest] = (byte) 0x80;
                for (int i = 0; i < 16; i++) {
                    last[i] ^= k2[i];
                }
            }
            byte[] x = new byte[16];
            byte[] y = new byte[16];
            for (int b = 0; b < blocks - 1; b++) {
                for (int i = 0; i < 16; i++) {
                    y[i] = (byte) (x[i] ^ message[b * 16 + i]);
                }
                x = aes.doFinal(y);
            }
            for (int i = 0; i < 16; i++) {
                y[i] = (byte) (x[i] ^ last[i]);
            }
            return aes.doFinal(y);
        } catch (Exception e) {
            throw new IllegalStateException("AES-CMAC failed", e);
        }
    }

    /** Multiplication by x in GF(2^128), as for the CMAC subkeys. */
    private static byte[] doubleBlock(byte[] in) {
        byte[] out = new byte[16];
        int carry = 0;
        for (int i = 15; i >= 0; i--) {
            int v = in[i] & 0xff;
            out[i] = (byte) ((v << 1) | carry);
            carry = (v >>> 7) & 1;
        }
        if ((in[0] & 0x80) != 0) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }
}
