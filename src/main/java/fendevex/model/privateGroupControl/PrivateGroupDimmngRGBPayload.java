/*
 * Reports the combined dimming and RGB command id 6, while getPayload returns null instead of
 * bytes.
 */
package fendevex.model.privateGroupControl;

public class PrivateGroupDimmngRGBPayload extends SingleEPPrivateGroupControlPayload {
    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_DIMMING_RGB;
    }

    @Override
    public byte[] getPayload() {
        return null;
    }
}
