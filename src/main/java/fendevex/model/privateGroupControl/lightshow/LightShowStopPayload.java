/*
 * Builds the stop command for a light show as four bytes: 0x00, command id 13, then the light show
 * id in two bytes from CmdCtrl.int2ByteArr.
 */
package fendevex.model.privateGroupControl.lightshow;

import fendevex.ctrl.CmdCtrl;
import fendevex.model.privateGroupControl.BasePrivateGroupControlPayload;

public class LightShowStopPayload extends BaseLightShowPayload {
    public LightShowStopPayload(int lightShowId) {
        super(lightShowId);
    }

    @Override
    public byte[] getPayload() {
        // Unlike the other light show commands, the frame is filled directly with no separate body
        // array.
        byte[] payloadByte = new byte[4];
        byte cmdId = getCmdId();

        byte[] lightShowIdByte = CmdCtrl.int2ByteArr(lightShowId, 2);

        payloadByte[0] = 0x00;
        payloadByte[1] = cmdId;
        payloadByte[2] = lightShowIdByte[0];
        payloadByte[3] = lightShowIdByte[1];
        return payloadByte;
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_LIGHT_SHOW_STOP;
    }
}
