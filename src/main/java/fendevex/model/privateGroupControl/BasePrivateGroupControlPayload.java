/*
 * Sets the contract for private group control payloads: a command id, the bytes sent for it, and
 * the endpoints it targets. The command classes here return these CMD_ID values from getCmdId,
 * narrowed to a byte.
 */
package fendevex.model.privateGroupControl;

import java.util.List;

import fendevex.ctrl.EndPointAttributeValue;

public interface BasePrivateGroupControlPayload {
    public static final int CMD_ID_OFF = 0;
    public static final int CMD_ID_ON = 1;
    public static final int CMD_ID_DIMMING = 2;
    public static final int CMD_ID_CCT = 3;
    public static final int CMD_ID_DIMMING_CCT = 4;
    public static final int CMD_ID_RGB = 5;
    public static final int CMD_ID_DIMMING_RGB = 6;
    public static final int CMD_ID_PRESET = 7;
    public static final int CMD_ID_MUSIC_RHYTHM_SET_THEME = 8;
    public static final int CMD_ID_MUSIC_RHYTHM = 9;
    public static final int CMD_ID_MUSIC_RHYTHM_ENABLE = 10;
    //设备动效
    public static final int CMD_ID_LIGHT_SHOW_SET_DEVICE_INDEX = 11;
    public static final int CMD_ID_LIGHT_SHOW_EXECUTE = 12;
    public static final int CMD_ID_LIGHT_SHOW_STOP = 13;
    public static final int CMD_ID_LIGHT_SHOW_AUTO_PLAY_EXECUTE = 14;

    public byte[] getPayload();

    public byte getCmdId();

    /**
     * Single-endpoint payloads return an empty list here, while the endpoint variant returns the
     * list it was built with.
     */
    public List<EndPointAttributeValue> getEndpoints();

}
