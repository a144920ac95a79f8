/*
 * Encodes an on/off command as two bytes, 0x00 and the command id. Zero selects OFF (0) and any
 * other value selects ON (1), so onoff 5 gives 00 01.
 */
package fendevex.model.privateGroupControl;

public class PrivateGroupOnOffPayload extends SingleEPPrivateGroupControlPayload {
    private int onoff;
    public PrivateGroupOnOffPayload(int onoff){
        this.onoff = onoff;
    }
    @Override
    public byte getCmdId() {
        if(onoff==0){
            return BasePrivateGroupControlPayload.CMD_ID_OFF;
        }
        return BasePrivateGroupControlPayload.CMD_ID_ON;
    }

    @Override
    public byte[] getPayload() {
        return new byte[]{0x00,getCmdId()};
    }
}
