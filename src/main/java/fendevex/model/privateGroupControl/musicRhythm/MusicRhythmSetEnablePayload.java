/*
 * Builds the command 10 frame that switches music rhythm on or off for one endpoint, optionally
 * with a stop action. The constructor stores the flag and the action, and getPayload places them
 * after a reserved zero byte and the command id.
 */
package fendevex.model.privateGroupControl.musicRhythm;

import fendevex.model.json.RhythmStopAttrBean;
import fendevex.model.privateGroupControl.SingleEPPrivateGroupControlPayload;

public class MusicRhythmSetEnablePayload extends SingleEPPrivateGroupControlPayload {

    private RhythmStopAttrBean stopAttrBean;
    private byte enable;

    public MusicRhythmSetEnablePayload(RhythmStopAttrBean stopAttrBean, byte enable) {
        this.stopAttrBean = stopAttrBean;
        this.enable = enable;
    }

    @Override
    public byte getCmdId() {
        return 10;
    }

    @Override
    public byte[] getPayload() {

        // pSpareLen counts the action byte plus its parameters. With an action length of 3 it is
        // 4, sBytes is 5 bytes, and the frame is 7 bytes: 0, 10, enable, action, then three
        // parameter bytes.
        int pSpareLen = 1;//Stop Attr Len;

        if (null != stopAttrBean && stopAttrBean.getActionLen() > 0)
            pSpareLen += stopAttrBean.getActionLen();

        int sLen = 1 + pSpareLen;
        byte[] sBytes = new byte[sLen];
        sBytes[0] = enable;

        if (null != stopAttrBean && stopAttrBean.getActionLen() > 0) {
            sBytes[1] = stopAttrBean.getAction();
            // getActionParams must hold at least getActionLen bytes, or arraycopy throws.
            System.arraycopy(stopAttrBean.getActionParams(), 0, sBytes, 2, stopAttrBean.getActionLen());
        } else {
            // With no stop attribute, or a zero action length, the action byte is 0xFF and the
            // frame is 4 bytes.
            sBytes[1] = (byte) 0xFF;
        }

        int totalLen = 2 + pSpareLen + 1;
        byte[] bytes = new byte[totalLen];
        bytes[0] = (byte) 0;//reserve
        bytes[1] = getCmdId();
        System.arraycopy(sBytes, 0, bytes, 2, sBytes.length);

        return bytes;
    }

}
