/*
 * Turns an HSL colour into a five-byte RGB command: 0x00, command id 5, then red, green and blue.
 * Hue is passed in degrees, while sat and lightness are percentages scaled to 0–1 before
 * ColorUtils.HSLToColor converts them.
 */
package fendevex.model.privateGroupControl;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public class PrivateGroupRGBPayload extends SingleEPPrivateGroupControlPayload {
    private int hue;
    private int sat;
    private int lightness;

    public PrivateGroupRGBPayload(int hue, int sat, int lightness) {
        this.hue = hue;
        this.sat = sat;
        this.lightness = lightness;
    }

    @Override
    public byte[] getPayload() {
        byte[] bs = new byte[5];
        bs[0] = 0x00;
        bs[1] = getCmdId();
        // Example: hue 0, sat 100 and lightness 50 is pure red, giving 00 05 FF 00 00.
        int c = ColorUtils.HSLToColor(new float[]{(float) this.hue, ((float) this.sat) * 1.0f / 100.0f, ((float) this.lightness) * 1.0f / 100.0f});
        byte r = (byte) Color.red(c);
        byte g = (byte) Color.green(c);
        byte b = (byte) Color.blue(c);
        System.arraycopy(new byte[]{r, g, b}, 0, bs, 2, 3);
        return bs;
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_RGB;
    }
}
