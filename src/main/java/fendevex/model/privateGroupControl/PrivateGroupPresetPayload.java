/*
 * Encodes a preset recall as four bytes: 0x00, command id 7, then presetId packed into two bytes
 * by CmdCtrl.int2ByteArr. Construction only stores the id, and the bytes are built anew on each
 * getPayload call.
 */
package fendevex.model.privateGroupControl;

import fendevex.ctrl.CmdCtrl;

public class PrivateGroupPresetPayload extends SingleEPPrivateGroupControlPayload {
    private int presetId;

    public PrivateGroupPresetPayload(int presetId) {
        this.presetId = presetId;
    }

    @Override
    public byte[] getPayload() {
        byte[] bs = new byte[4];
        bs[0] = 0x00;
        bs[1] = getCmdId();
        byte[] presetIdBytes = CmdCtrl.int2ByteArr(this.presetId, 2);
        System.arraycopy(presetIdBytes,0,bs,2,presetIdBytes.length);
        return bs;
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_PRESET;
    }
}
