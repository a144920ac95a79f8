/*
 * Decodes per-endpoint light states from a device's property bytes and encodes such a state back
 * into hex control strings. `parse` turns the bytes into a hex string and walks it with a
 * character pointer. For each record it reads an optional endpoint, a one-digit type and the
 * payload that type implies, and fills one `EndPointAttributeValue`. The finished list goes to the
 * request's callback when there is one; otherwise it goes to the global status listener.
 * `getHexControlData` and `getPrivateControlProtoalHexData` read the same fields back into two
 * different outgoing layouts.
 */
package fendevex.ctrl;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.utils.HexUtils;
import com.garnorex.serviceinterface.BleMeshService;
import com.telink.ble.mesh.core.MeshUtils;

import java.util.ArrayList;
import java.util.List;

import fendevex.MeshLog;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGlobalCallback;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

import org.json.JSONObject;

public class EndPointAttributeValue {
    public int endpointSize;
    public int endpoint;
    public int type;
    public int onOff;
    public int dimming;
    public int cct;
    /**
     * Hue is whole degrees, and saturation and lightness below are whole percents (0–100), as
     * `parse` stores them and as the encoders expect them back.
     */
    public int hslHue;
    public int hslSaturation;
    public int hslLightnesss;


    /**
     * Codes are compared by their `type` value, never by ordinal, against the type digit read from
     * the status stream.
     */
    public   enum Type{
        OFF(0),
        ON(1),
        DIMMING(2),
        CCT(3),
        RGB(4),
        SHORT_RGB(5),
        DIMMING_CCT(6),
        DIMMING_RGB(7),
        DIMMING_SHORT_RGB(8),
        DIMMING_CCT_2(9),
        ;
        public int type;
        Type(int type) {
            this.type = type;
        }
    }

    public static void parse(int optPropertyId, NodeInfo nodeInfo, byte[] params, MeshCustomcmdCallback callback){
        // Fewer than two bytes is rejected with a log only: neither the callback nor the global
        // listener is told.
        if(params== null || params.length<2){
            MeshLog.e("EndPointAttributeValue parse failed");
            return;
        }
        List<EndPointAttributeValue> list = new ArrayList<>();
        // `pointer` indexes hex characters, not bytes, so each payload byte advances it by two.
        int pointer = 0;
        int currEndpoint = 1;
        String hexParams = HexUtils.toHex(params);
        MeshLog.messageLifeCircleLog("EndPointAttributeValue getDeviceStatus parse:" + hexParams);
        while (pointer<hexParams.length()){
            EndPointAttributeValue item = new EndPointAttributeValue();
            item.endpoint = currEndpoint;
            if( optPropertyId== PropertyEnum.PROPERTY_ENDPOINT_CTRL_15.propertyId){
                // A trailing fragment shorter than a full endpoint field ends the loop silently,
                // and the items parsed so far are still delivered.
                if(hexParams.length()- pointer <4) {
                    break;
                }
                String subString = hexParams.substring(pointer, pointer+4);
                // The endpoint's two bytes arrive low byte first, so "0300" is read as "00"+"03" =
                // 3.
                int endpoint = Integer.parseInt(subString.substring(2,4) + subString.substring(0,2),16);
                item.endpoint = endpoint;
                currEndpoint = endpoint;
                MeshLog.i("EndPointAttributeValue parse endpoint:"+endpoint + ",callback:"+callback);
                pointer +=4;
            }else{
                // The shift runs after `item.endpoint` was assigned, so implied endpoints go 1, 2,
                // 4, 8 for successive records.
                currEndpoint <<=1;
            }

            // Only one hex digit is consumed for the type, so type 2 followed by brightness 0x64
            // appears as "264".
            int type = Integer.parseInt(hexParams.substring(pointer, ++pointer), 16);
            item.type = type;
            MeshLog.i("EndPointAttributeValue type:"+type);
            // Every type other than ON and OFF reports as on.
            item.onOff = 1;
            if(type == Type.ON.type|| type == Type.OFF.type) {
                item.onOff = type;
            } else if (type == Type.DIMMING.type && hexParams.length() >= pointer + 2) {
                item.dimming = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                pointer+=2;
            } else if(item.type == Type.CCT.type && hexParams.length() >= pointer + 2){
                int colorValue = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                // Stored in hundreds, for example 0x1B = 27 becomes 2700.
                item.cct = colorValue * 100;
                pointer+=2;
            } else if (item.type == Type.RGB.type && hexParams.length() >= pointer + 6) {
                int r = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                int g = Integer.parseInt(hexParams.substring(pointer+2, pointer + 4), 16);
                int b = Integer.parseInt(hexParams.substring(pointer + 4, pointer + 6), 16);
                pointer = pointer + 6;
                // For example, ff0000 gives hue 0, saturation 100 and lightness 50 after
                // truncation.
                int rgb = Color.rgb(r,g,b);
                float[] hsl = new float[3];
                ColorUtils.colorToHSL(rgb, hsl);
                item.hslHue = (int) hsl[0];
                item.hslSaturation = (int) (hsl[1] * 100);
                item.hslLightnesss = (int) (hsl[2] * 100);
            } else if (item.type == Type.SHORT_RGB.type && hexParams.length() >= pointer + 2) {
                pointer = item.init252Hsl(hexParams,pointer);
            } else if(item.type == Type.DIMMING_CCT.type && hexParams.length() >= pointer + 4){
                int dimming = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                item.dimming = dimming;
                int colorValue = Integer.parseInt(hexParams.substring(pointer +2, pointer +4), 16);
                item.cct = colorValue * 100;
                pointer = pointer + 4;
            } else if (item.type == Type.DIMMING_RGB.type && hexParams.length() >= pointer + 8) {
                item.dimming = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                pointer+=2;
                pointer = item.initHsl(hexParams,pointer);
            }else if (item.type == Type.DIMMING_SHORT_RGB.type && hexParams.length() >= pointer + 4) {
                item.dimming = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                pointer+=2;
                pointer = item.init252Hsl(hexParams,pointer);
            }else if(item.type == Type.DIMMING_CCT_2.type && hexParams.length() >= pointer + 6){
                int dimming = Integer.parseInt(hexParams.substring(pointer, pointer+2), 16);
                item.dimming = dimming;
                // This type carries a four-digit colour field where `CCT` and `DIMMING_CCT` carry
                // two.
                int colorValue = Integer.parseInt(hexParams.substring(pointer +2, pointer +6), 16);
                item.cct = MeshUtils.v(colorValue);
                pointer = pointer + 6;
            }
            // Items with unknown types or short payloads are added too, carrying only endpoint,
            // type and onOff.
            list.add(item);
        }
        // With a callback this is a reply to a request. Without one it is handled as an
        // unsolicited report, sent to the `BleMeshService` implementation cast to
        // `MeshGlobalCallback` and keyed by the node's MAC address.
        if (callback != null) {
            MeshLog.i("响应请求 EndPointAttributeValue list:"+list);
            callback.onSuccess(list);
            return;
        }
        MeshGlobalCallback statusCallback = (MeshGlobalCallback) ARouter.getInstance().navigation(BleMeshService.class);
        MeshLog.i("主动上报 EndPointAttributeValue list:"+list);
       statusCallback.onDeviceStatusChange(nodeInfo.macAddress, list);
    }

    /**
     * Same decoding as the `RGB` branch of `parse`. The caller must already have checked that six
     * characters remain, and gets back the pointer advanced past them.
     */
    private int initHsl(String strParam, int pointer) {
      int  r = Integer.parseInt(strParam.substring(pointer, pointer + 2), 16);
      int  g = Integer.parseInt(strParam.substring(pointer + 2, pointer + 4), 16);
      int  b = Integer.parseInt(strParam.substring(pointer + 4, pointer + 6), 16);
      pointer = pointer + 6;
        int rgb = Color.rgb(r,g,b);
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(rgb, hsl);
        this.hslHue = (int) hsl[0];
        this.hslSaturation = (int) (hsl[1] * 100);
        this.hslLightnesss = (int) (hsl[2] * 100);
        return pointer;
    }
    /**
     * Reads one byte and expands it to three HSL components through `LDSMeshUtil.numToHSL`,
     * truncating each to int. Returns the pointer two characters further on.
     */
    public int init252Hsl(String strParam, int pointer) {
        int hsl = Integer.parseInt(strParam.substring(pointer, pointer + 2), 16);
        double[] hslA = LDSMeshUtil.numToHSL(hsl);
        this.hslHue =(int) hslA[0];
        this.hslSaturation = (int) hslA[1];
        this.hslLightnesss =(int) hslA[2];
        pointer = pointer + 2;
        return pointer;
    }

    /**
     * 控制数据
     */
    public String getHexControlData() {
        // Fields go out in the order `parse` reads them, but without the endpoint or type digit.
        // `cct` is divided by 100 to undo parse's scaling, and HSL is turned back into RGB.
        StringBuilder res = new StringBuilder();
        if (this.type == Type.OFF.type || this.type == Type.ON.type) {
            // on/off carries no payload
        } else if (this.type == Type.DIMMING.type) {
            res.append(MeshUtils.i(dimming));
        } else if (this.type == Type.CCT.type) {
            res.append(MeshUtils.i(cct / 100));
        } else if (this.type == Type.RGB.type) {
            // Saturation and lightness are scaled from percents to the 0–1 fractions `ColorUtils`
            // expects.
            int rgb3 = ColorUtils.HSLToColor(new float[]{this.hslHue, this.hslSaturation * 1.0f / 100, this.hslLightnesss * 1.0f / 100});
            res.append(MeshUtils.i(Color.red(rgb3)));
            res.append(MeshUtils.i(Color.green(rgb3)));
            res.append(MeshUtils.i(Color.blue(rgb3)));
        } else if (this.type == Type.SHORT_RGB.type) {
            int num = LDSMeshUtil.hslToNum(this.hslHue, this.hslSaturation, this.hslLightnesss);
            res.append(MeshUtils.i(num));
        } else if (this.type == Type.DIMMING_CCT.type) {
            res.append(MeshUtils.i(dimming));
            res.append(MeshUtils.i(cct / 100));
        } else if (this.type == Type.DIMMING_RGB.type) {
            int rgb3 = ColorUtils.HSLToColor(new float[]{this.hslHue, this.hslSaturation * 1.0f / 100, this.hslLightnesss * 1.0f / 100});
            res.append(MeshUtils.i(this.dimming));
            res.append(MeshUtils.i(Color.red(rgb3)));
            res.append(MeshUtils.i(Color.green(rgb3)));
            res.append(MeshUtils.i(Color.blue(rgb3)));
        } else if (this.type == Type.DIMMING_SHORT_RGB.type) {
            res.append(MeshUtils.i(dimming));

            int num = LDSMeshUtil.hslToNum(this.hslHue, this.hslSaturation, this.hslLightnesss);
            res.append(MeshUtils.i(num));
        }else if(this.type== Type.DIMMING_CCT_2.type){
            res.append(MeshUtils.i(dimming));
            res.append(MeshUtils.h(cct));
        }
        return res.toString();
    }

    /**私有协议控制数据*/
    public String getPrivateControlProtoalHexData() {
        // The leading code here does not always equal the `Type` value. `RGB` and `SHORT_RGB`
        // share code 5 and always send three full colour bytes. Both `DIMMING_CCT` types send 4,
        // and both `DIMMING_RGB` types send 6. `cct` is passed whole rather than divided by 100.
        StringBuilder res = new StringBuilder();
        if (this.type == Type.OFF.type) {
            res.append(MeshUtils.i(0));
        } else if (this.type == Type.ON.type) {
            res.append(MeshUtils.i(1));
        } else if (this.type == Type.DIMMING.type) {
            res.append(MeshUtils.i(2));
            res.append(MeshUtils.i(dimming));
        } else if (this.type == Type.CCT.type) {
            res.append(MeshUtils.i(3));
            res.append(MeshUtils.h(cct));
        } else if (this.type == Type.RGB.type || this.type == Type.SHORT_RGB.type) {
            res.append(MeshUtils.i(5));
            int rgb3 = ColorUtils.HSLToColor(new float[]{this.hslHue, this.hslSaturation * 1.0f / 100, this.hslLightnesss * 1.0f / 100});
            res.append(MeshUtils.i(Color.red(rgb3)));
            res.append(MeshUtils.i(Color.green(rgb3)));
            res.append(MeshUtils.i(Color.blue(rgb3)));
        } else if (this.type == Type.DIMMING_CCT.type|| this.type == Type.DIMMING_CCT_2.type) {
            res.append(MeshUtils.i(4));
            res.append(MeshUtils.i(dimming));
            res.append(MeshUtils.h(cct));
        } else if (this.type == Type.DIMMING_RGB.type || this.type == Type.DIMMING_SHORT_RGB.type) {
            res.append(MeshUtils.i(6));
            int rgb3 = ColorUtils.HSLToColor(new float[]{this.hslHue, this.hslSaturation * 1.0f / 100, this.hslLightnesss * 1.0f / 100});
            res.append(MeshUtils.i(this.dimming));
            res.append(MeshUtils.i(Color.red(rgb3)));
            res.append(MeshUtils.i(Color.green(rgb3)));
            res.append(MeshUtils.i(Color.blue(rgb3)));
        }
        return res.toString();
    }

    public JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        // Any exception is swallowed, which leaves only the keys put so far. `rhythmsSupport` is
        // always 1.
        try {
            result.put("endpoint", endpoint);
            result.put("onOff", onOff);
            result.put("brightness", dimming);
            result.put("temperature", cct);
            result.put("HSLHue", hslHue);
            result.put("HSLSaturation", hslSaturation);
            result.put("HSLLightness", hslLightnesss);
            result.put("rhythmsSupport", 1);
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public String toString() {
        return "EndPointAttributeValue{" +
                "endpointSize=" + endpointSize +
                ", endpoint=" + endpoint +
                ", type=" + type +
                ", onOff=" + onOff +
                ", dimming=" + dimming +
                ", cct=" + cct +
                ", hslHue=" + hslHue +
                ", hslSaturation=" + hslSaturation +
                ", hslLightnesss=" + hslLightnesss +
                '}';
    }
}
