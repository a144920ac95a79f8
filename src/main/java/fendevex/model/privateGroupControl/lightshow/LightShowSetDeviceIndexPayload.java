/*
 * Builds the command that sets the position of each device within a light show. The body is the
 * two-byte light show id, the order count, then one deviceIndex and order byte pair per entry, all
 * after 0x00 and command id 11.
 */
package fendevex.model.privateGroupControl.lightshow;

import fendevex.ctrl.CmdCtrl;
import fendevex.lightshow.DiyRhythmParam;
import fendevex.model.privateGroupControl.BasePrivateGroupControlPayload;

/**
 * 设置播放组合中节点的排列顺序
 */
public class LightShowSetDeviceIndexPayload extends BaseLightShowPayload {
    DiyRhythmParam.DiyRhythmDeviceOrder[] orders;
    public LightShowSetDeviceIndexPayload(int lightShowId,DiyRhythmParam.DiyRhythmDeviceOrder[] orders){
        super(lightShowId);
        this.orders = orders;
    }
    @Override
    public byte[] getPayload() {
        // Two orders give a 7-byte body and a 9-byte frame. Each value is cast to a byte, so only
        // the low 8 bits are kept and a count above 255 wraps.
        byte[] payloadByte = new byte[3+orders.length*2];
        byte[] lightShowIdByte = CmdCtrl.int2ByteArr(lightShowId,2);
        payloadByte[0] = lightShowIdByte[0];
        payloadByte[1] = lightShowIdByte[1];
        payloadByte[2] = (byte)orders.length;
        for (int i =0;i<orders.length;i++){
            DiyRhythmParam.DiyRhythmDeviceOrder order = orders[i];
            payloadByte[3 +i*2] = (byte)order.deviceIndex;
            payloadByte[3 +i*2 + 1] = (byte)order.order;
        }

        byte[] bs = new byte[2 + payloadByte.length];
        bs[0] = 0x00;
        bs[1] = getCmdId();
        System.arraycopy(payloadByte,0,bs,2,payloadByte.length);

        return bs;
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_LIGHT_SHOW_SET_DEVICE_INDEX;
    }
}
