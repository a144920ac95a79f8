/*
 * Builds the custom light show command from an array of DiyRhythmParam, in either mode selected by
 * the execute flag. Each parameter becomes a seven-byte settings block, a count byte, an optional
 * background colour and its effect colours. The blocks are joined in array order behind the
 * two-byte light show id and a parameter count, all after 0x00 and command id 12.
 */
package fendevex.model.privateGroupControl.lightshow;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import fendevex.ctrl.CmdCtrl;
import fendevex.lightshow.DiyRhythmParam;
import fendevex.model.privateGroupControl.BasePrivateGroupControlPayload;

/**
 * 组/单灯播放自定义动效
 */
public class LightShowExecuteOrSavePayload extends BaseLightShowPayload {
    /**
     * When true, the low field of b0 and the b3 flag at position 5 are written as 0. When false,
     * they carry the effect index and 1.
     */
    boolean execute;
    DiyRhythmParam[] diyRhythmParams;
    /**
     * Set to true by the only constructor, which makes the b1 flag at position 5 zero.
     */
    boolean isGroup;
    public LightShowExecuteOrSavePayload(int lightShowId, boolean execute, DiyRhythmParam[] diyRhythmParams){
        super(lightShowId);
        this.execute = execute;
        this.diyRhythmParams = diyRhythmParams;
        this.isGroup = true;
    }

    @Override
    public byte[] getPayload() {
        List<byte[]> diyRhythmParamsPayload = new ArrayList<>();
        int length = 0;
        for(DiyRhythmParam diyRhythmParam : diyRhythmParams){
            // Positions and widths below are the arguments given to CmdCtrl.replaceBits. b0 holds
            // the effect index at 4 and, in execute mode, 0 at 0. b1 holds applyCount, direction,
            // the group flag, the background flag and the colour mode.
            byte effectIndex = execute?(byte)0x00:(byte)diyRhythmParam.effectIndex;
            byte b0 = CmdCtrl.replaceBits((byte)0x00,0,4,effectIndex);
            b0 = CmdCtrl.replaceBits(b0,4,4,(byte)diyRhythmParam.effectIndex);
            byte b1 = CmdCtrl.replaceBits((byte)0x00,7,1,(byte)diyRhythmParam.applyCount);
            b1 = CmdCtrl.replaceBits(b1,6,1,(byte)diyRhythmParam.direction);
            b1 = CmdCtrl.replaceBits(b1,5,1,(byte)(isGroup?0:1));
            b1 = CmdCtrl.replaceBits(b1,4,1,(byte)(diyRhythmParam.noBackgroundColor?0:1));
            b1 = CmdCtrl.replaceBits(b1,0,4,(byte)diyRhythmParam.toColorMode());
            // These calls run on diyRhythmParam before delayTime and speed are read, as setDimming
            // does before the dimming fields, so whatever they set is what gets encoded.
            diyRhythmParam.setDelayTime();
            diyRhythmParam.setSpeed();
            byte b2 = (byte) diyRhythmParam.delayTime;
            byte b3 = CmdCtrl.replaceBits((byte)0x00,4,1,(byte) diyRhythmParam.speedMode);
            b3 = CmdCtrl.replaceBits(b3,0,4,(byte) diyRhythmParam.toSpeedModeIndex());
            b3 = CmdCtrl.replaceBits(b3,5,1,(byte) (execute?0:1));
            byte b4 = (byte)diyRhythmParam.speed;
            diyRhythmParam.setDimming();
            byte b5 = CmdCtrl.replaceBits((byte)0x00,0,4,(byte)diyRhythmParam.minDimming);
            b5 = CmdCtrl.replaceBits(b5,4,4,(byte)diyRhythmParam.maxDimming);
            byte b6 = (byte)diyRhythmParam.duration;

            byte[] paramHex = new byte[]{b0,b1,b2,b3,b4,b5,b6};
            // A background colour is written only when noBackgroundColor is false, as 00 followed
            // by red, green and blue. A null colors array counts as no colours.
            DiyRhythmParam.DiyRhythmColor backgroudColor = (diyRhythmParam.noBackgroundColor)?null:diyRhythmParam.backgroudColor;
            DiyRhythmParam.DiyRhythmColor[] colors = diyRhythmParam.colors != null ? diyRhythmParam.colors : new DiyRhythmParam.DiyRhythmColor[0];
            byte[] backgroudColorHex = null;
            if(backgroudColor != null){
                backgroudColorHex = new byte[]{0x00,(byte)Color.red(backgroudColor.color),(byte)Color.green(backgroudColor.color),(byte)Color.blue(backgroudColor.color)};
            }
            //获取动效色
            int colorsLength = 0;
            // In this sizing pass, colours of type 1 take four bytes (0x00 and RGB), and any other
            // type takes three (0x01 and the colour value in two bytes), so one of each needs 7.
            for (int i = 0;i<colors.length;i++){
                DiyRhythmParam.DiyRhythmColor diyRhythmColor = colors[i];
                if(diyRhythmColor.type == 1){
                    colorsLength +=4;
                }else {
                    colorsLength +=3;
                }
            }
            byte[] colorsHex = new byte[colorsLength];
            int colorsIndex = 0;
            for (int i = 0;i<colors.length;i++){
                DiyRhythmParam.DiyRhythmColor diyRhythmColor = colors[i];
                if(diyRhythmColor.type == 1){
                    colorsHex[colorsIndex] = 0x00;
                    colorsHex[colorsIndex + 1] = (byte)Color.red(diyRhythmColor.color);
                    colorsHex[colorsIndex + 2] = (byte)Color.green(diyRhythmColor.color);
                    colorsHex[colorsIndex + 3] = (byte)Color.blue(diyRhythmColor.color);
                    colorsIndex+=4;
                }else {
                    colorsHex[colorsIndex] = 0x01;
                    byte[] bs = CmdCtrl.int2ByteArr(diyRhythmColor.color,2);
                    colorsHex[colorsIndex + 1] = bs[0];
                    colorsHex[colorsIndex + 2] = bs[1];
                    colorsIndex+=3;
                }
            }

            // Block length is 7 settings bytes, 1 count byte, 4 for a background, then the colour
            // bytes. A background plus two type 1 colours gives 7+1+4+8 = 20, with a count byte of
            // 1+2 = 3.
            byte[] paramAndColorHex = new byte[paramHex.length + 1 + (backgroudColorHex!=null?backgroudColorHex.length:0) + colorsHex.length];
            System.arraycopy(paramHex,0,paramAndColorHex,0,paramHex.length);
            paramAndColorHex[paramHex.length] = (byte)((diyRhythmParam.noBackgroundColor?0:1) + colors.length);
            int arrayIndex = paramHex.length + 1;
            if(backgroudColorHex != null){
                System.arraycopy(backgroudColorHex,0,paramAndColorHex,arrayIndex,backgroudColorHex.length);
                arrayIndex+=backgroudColorHex.length;
            }
            System.arraycopy(colorsHex,0,paramAndColorHex,arrayIndex,colorsHex.length);
            diyRhythmParamsPayload.add(paramAndColorHex);
            length+=paramAndColorHex.length;
        }

        //将diyRhythmParamsPayload拼接
        byte[] paramPayload = new byte[length];
        int paramIndex = 0;
        for(byte[] bs : diyRhythmParamsPayload){
            System.arraycopy(bs,0,paramPayload,paramIndex,bs.length);
            paramIndex+=bs.length;
        }

        //将所有的结果拼接
        byte[] payloadBytes = new byte[3+paramPayload.length];

        byte[] lightShowIdBytes = CmdCtrl.int2ByteArr(lightShowId,2);
        payloadBytes[0] = lightShowIdBytes[0];
        payloadBytes[1] = lightShowIdBytes[1];
        payloadBytes[2] = (byte)diyRhythmParams.length;
        System.arraycopy(paramPayload,0,payloadBytes,3,paramPayload.length);
        //cmdId增加lightShowId
        byte[] bs = new byte[2+payloadBytes.length];
        bs[0] = 0x00;
        bs[1] = getCmdId();
        System.arraycopy(payloadBytes,0,bs,2,payloadBytes.length);
        return bs;
    }

    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_LIGHT_SHOW_EXECUTE;
    }
}
