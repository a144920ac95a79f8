/*
 * Describes one device's pixel indices: its key string, its mesh address, the index count and the
 * raw index bytes. Its toString produces the compact form that LuaEffectParamWrapper logs.
 */
package fendevex.luaeffect;

public class PixelIndex {
    public String mac;
    public int meshAddr;
    /**
     * Set by the wrapper to the length of indexValues.
     */
    public int len;
    public byte[] indexValues;

    @Override
    public String toString() {
        StringBuilder indexValuesStr = new StringBuilder();
        if (indexValues != null) {
            indexValuesStr.append("[");
            for (int i = 0; i < indexValues.length; i++) {
                // Appending a byte prints it signed, so a stored 200 appears as -56.
                indexValuesStr.append(indexValues[i]);
                if (i < indexValues.length - 1) {
                    indexValuesStr.append(",");
                }
            }
            indexValuesStr.append("]");
        } else {
            indexValuesStr.append("null");
        }
        return "{" +
                "mac=" + mac +
                ", meshAddr=" + String.format("0x%02X", meshAddr) +
                ", len=" + len +
                ", indexValues=" + indexValuesStr +
                '}';
    }
}
