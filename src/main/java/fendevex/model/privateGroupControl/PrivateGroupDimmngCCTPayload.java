/*
 * Reports the combined dimming and CCT command id 4, while getPayload returns null instead of
 * bytes.
 */
package fendevex.model.privateGroupControl;

public class PrivateGroupDimmngCCTPayload extends SingleEPPrivateGroupControlPayload {
    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_DIMMING_CCT;
    }

    @Override
    public byte[] getPayload() {
        return null;
    }
}
