/*
 * Encodes a brightness command as 0x00, id 2 and lum cast to one byte, so only the low 8 bits
 * survive: 300 becomes 44.
 */
package fendevex.model.privateGroupControl;

public class PrivateGroupDimmingPayload extends SingleEPPrivateGroupControlPayload {
    private int lum;
    public PrivateGroupDimmingPayload(int lum){
        this.lum = lum;
    }
    @Override
    public byte[] getPayload() {
        return new byte[]{0x00,getCmdId(),(byte) lum};
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_DIMMING;
    }
}
