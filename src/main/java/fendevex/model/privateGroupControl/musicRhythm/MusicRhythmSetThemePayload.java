/*
 * Encodes a music rhythm colour theme as command 8. The body is a count byte followed by red,
 * green and blue bytes for each colour, placed after a reserved zero byte and the command id.
 */
package fendevex.model.privateGroupControl.musicRhythm;

import android.graphics.Color;

import fendevex.model.privateGroupControl.SingleEPPrivateGroupControlPayload;

public class MusicRhythmSetThemePayload extends SingleEPPrivateGroupControlPayload {

    public int[] colors;

    public MusicRhythmSetThemePayload(int[] colors) {
        this.colors = colors;
    }

    @Override
    public byte getCmdId() {
        return 8;
    }

    @Override
    public byte[] getPayload() {

        // Alpha is dropped. Two colours give sLen 7 and a 9-byte frame; an empty array gives 0, 8,
        // 0.
        int len = 3 * colors.length;
        int sLen = 1 + len;
        byte[] sBytes = new byte[sLen];
        // The count is cast to a byte, so only lengths up to 255 are kept as given.
        sBytes[0] = (byte) colors.length;

        for (int i = 0; i < colors.length; i++) {
            final int r = Color.red(colors[i]);
            final int g = Color.green(colors[i]);
            final int b = Color.blue(colors[i]);

            sBytes[1 + i * 3] = (byte) r;
            sBytes[2 + i * 3] = (byte) g;
            sBytes[3 + i * 3] = (byte) b;
        }

        int tLen = 2 + sLen;
        byte[] bytes = new byte[tLen];
        bytes[0] = (byte) 0;//reserve
        bytes[1] = getCmdId();
        System.arraycopy(sBytes, 0, bytes, 2, sBytes.length);
        return bytes;
    }
}
