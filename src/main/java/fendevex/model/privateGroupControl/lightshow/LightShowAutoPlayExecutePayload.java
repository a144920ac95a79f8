/*
 * Builds the command that starts automatic playback of a light show's effects from a
 * DiyRhythmParamComb. The play order picks a mode index and decides whether effect positions are
 * shuffled. The effect count and the mode share one byte, and up to eight positions are packed two
 * per byte into four bytes. The frame is 0x00, command id 14, then a seven-byte body.
 */
package fendevex.model.privateGroupControl.lightshow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fendevex.ctrl.CmdCtrl;
import fendevex.lightshow.DiyRhythmParamComb;
import fendevex.model.privateGroupControl.BasePrivateGroupControlPayload;

/**
 * 自动播放组自定义动效
 */
public class LightShowAutoPlayExecutePayload extends BaseLightShowPayload {

    DiyRhythmParamComb cacheParam;
    public LightShowAutoPlayExecutePayload(int lightShowId,DiyRhythmParamComb cacheParam) {
        super(lightShowId);
        this.cacheParam = cacheParam;
    }

    @Override
    public byte[] getPayload() {
        //获取播放规则
        int playOrder = cacheParam.playOrder;
        // Play orders 5 and 2 map to index 0, orders 3 and 0 map to index 1, and any other order,
        // such as 1 or 4, keeps 2.
        int index = 2;
        if(playOrder == 5 || playOrder == 2){
            index = 0;
        }else if(playOrder == 3 || playOrder == 0){
            index = 1;
        }
        byte applyCount = CmdCtrl.toOneByte(cacheParam.effectList.length,index,4);
        byte[] deviceIndex = new byte[4];
        List<Integer> callbackIndex = new ArrayList<>();
        for (int i=0;i< cacheParam.effectList.length;i++){
            callbackIndex.add(i);
        }
        // Orders 2, 0 and 1 randomise the position list, so repeated calls can yield different
        // bytes. Other orders keep 0, 1, 2 and so on.
        if(playOrder == 2 || playOrder == 0 || playOrder == 1){
            Collections.shuffle(callbackIndex);
        }
        // Each byte pairs positions 2k and 2k+1, with the later one as the first toOneByte
        // argument; an odd count leaves that argument 0. With three unshuffled effects, byte 0 is
        // toOneByte(1,0,4), byte 1 is toOneByte(0,2,4), and bytes 2 and 3 stay 0. Effects past the
        // eighth are not encoded.
        if(cacheParam.effectList.length >= 1){
            deviceIndex[0] = CmdCtrl.toOneByte(0,callbackIndex.get(0).byteValue() ,4);
        }
        if(cacheParam.effectList.length >= 2){
            deviceIndex[0] = CmdCtrl.toOneByte(callbackIndex.get(1).byteValue(),callbackIndex.get(0).byteValue() ,4);
        }
        if(cacheParam.effectList.length >= 3){
            deviceIndex[1] = CmdCtrl.toOneByte(0,callbackIndex.get(2).byteValue(),4);
        }
        if(cacheParam.effectList.length >= 4){
            deviceIndex[1] = CmdCtrl.toOneByte(callbackIndex.get(3).byteValue(),callbackIndex.get(2).byteValue() ,4);
        }
        if(cacheParam.effectList.length >= 5){
            deviceIndex[2] = CmdCtrl.toOneByte(0,callbackIndex.get(4).byteValue(),4);
        }
        if(cacheParam.effectList.length >= 6){
            deviceIndex[2] = CmdCtrl.toOneByte(callbackIndex.get(5).byteValue(),callbackIndex.get(4).byteValue() ,4);
        }
        if(cacheParam.effectList.length >= 7){
            deviceIndex[3] = CmdCtrl.toOneByte(0,callbackIndex.get(6).byteValue(),4);
        }
        if(cacheParam.effectList.length >= 8){
            deviceIndex[3] = CmdCtrl.toOneByte(callbackIndex.get(7).byteValue(),callbackIndex.get(6).byteValue() ,4);
        }


        byte[] payloadBytes = new byte[7];

        byte[] lightShowIdBytes = CmdCtrl.int2ByteArr(lightShowId,2);
        payloadBytes[0] = lightShowIdBytes[0];
        payloadBytes[1] = lightShowIdBytes[1];
        payloadBytes[2] = applyCount;
        System.arraycopy(deviceIndex,0,payloadBytes,3,4);

        //cmdId增加lightShowId
        byte[] bs = new byte[2+7];
        bs[0] = 0x00;
        bs[1] = getCmdId();
        System.arraycopy(payloadBytes,0,bs,2,7);
        return bs;
    }


    @Override
    public byte getCmdId() {
        return BasePrivateGroupControlPayload.CMD_ID_LIGHT_SHOW_AUTO_PLAY_EXECUTE;
    }
}
