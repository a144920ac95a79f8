/*
 * Encodes a colour temperature command as four bytes: 0x00, command id 3, then cct written into
 * two bytes by CmdCtrl.int2ByteArr.
 */
package fendevex.model.privateGroupControl;

import fendevex.ctrl.CmdCtrl;

public class PrivateGroupCCTPayload extends SingleEPPrivateGroupControlPayload {
    private int cct;
    public PrivateGroupCCTPayload(int cct){
        this.cct = cct;
    }
    @Override
    public byte[] getPayload() {
        byte[] bs = new byte[4];
        bs[0] = 0x00;
        bs[1] = getCmdId();
        byte[] cctByte = CmdCtrl.int2ByteArr(cct,2);
        System.arraycopy(cctByte,0,bs,2,cctByte.length);
        return bs;
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_CCT;
    }
}
