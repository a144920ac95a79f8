package fendevex.ctrl;

import fendevex.SIGMesh;
import fendevex.callback.CustomSmartCallback;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.json.TimerBean;

/** Byte packing of the vendor commands, and the multi-property query. */
public class CmdCtrl {

    /** The low len bytes of value, little-endian (the order of mesh payloads). */
    public static byte[] int2ByteArr(int value, int len) {
        byte[] out = new byte[len];
        for (int k = 0; k < len; k++) {
            out[k] = (byte) (value >> (8 * k));
        }
        return out;
    }

    /** One byte of two fields: high above bit lowBits, low in the lowBits bits. */
    public static byte toOneByte(int high, int low, int lowBits) {
        int mask = (1 << lowBits) - 1;
        return (byte) ((high << lowBits) | (low & mask));
    }

    /** b with its len bits from bit position pos replaced by value. */
    public static byte replaceBits(byte b, int pos, int len, byte value) {
        int mask = ((1 << len) - 1) << pos;
        return (byte) ((b & ~mask) | ((value << pos) & mask));
    }

    /** The len bits of value from bit position pos. */
    public static int getValueByBitPosition(int value, int pos, int len) {
        return (value >> pos) & ((1 << len) - 1);
    }

    /** Reads several properties of the node at meshAddress at once (MultiPropertyData). */
    public void getMultipleProperties(int meshAddress, MeshCustomcmdCallback callback) {
        SIGMesh.getInstance().getMultipleProperties(meshAddress, callback);
    }

    /** Stores timerBean as the smart (timer) at timerAddress of the node at meshAddress. */
    public void setSmartV3(int meshAddress, int timerAddress, TimerBean timerBean, CustomSmartCallback callback) {
        SIGMesh.getInstance().setProperty(meshAddress, PropertyEnum.PROPERTY_SMART_V3, SIGMesh.smartV3Data(timerAddress, timerBean), callback);
    }

    /** Deletes the smart (timer) at timerAddress of the node at meshAddress. */
    public void removeSmartV3(int meshAddress, int timerAddress, CustomSmartCallback callback) {
        SIGMesh.getInstance().setProperty(meshAddress, PropertyEnum.PROPERTY_SMART_V3, SIGMesh.smartV3RemoveData(timerAddress), callback);
    }
}
