package fendevex.model.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

import fendevex.MeshLog;
import fendevex.model.privateGroupControl.BasePrivateGroupControlPayload;
import fendevex.model.privateGroupControl.PrivateGroupCCTPayload;
import fendevex.model.privateGroupControl.PrivateGroupDimmingPayload;
import fendevex.model.privateGroupControl.PrivateGroupOnOffPayload;
import fendevex.model.privateGroupControl.PrivateGroupPresetPayload;
import fendevex.model.privateGroupControl.PrivateGroupRGBPayload;
import fendevex.util.LDSModel;

/**
 * What a light does when its music rhythm stops: one private-control command (action: off, on,
 * dimming, CCT, RGB or preset) and its parameter bytes, taken from the first model state
 * {modelId, value} of the page's list. No action (length 0) means the light keeps the last frame.
 */
public class RhythmStopAttrBean {
    public String mac;
    public String groupId;
    private byte action = (byte) 0xFF;
    private byte[] actionParams = new byte[0];

    /** models: [{modelId, value}], value as controlDevice takes it. */
    public static RhythmStopAttrBean create(String mac, String groupId, JSONArray models) {
        RhythmStopAttrBean bean = new RhythmStopAttrBean();
        bean.mac = mac;
        bean.groupId = groupId;
        for (int k = 0; models != null && k < models.length(); k++) {
            JSONObject model = models.optJSONObject(k);
            if (model == null) {
                continue;
            }
            BasePrivateGroupControlPayload payload = payload(model.optInt("modelId"), model.opt("value"));
            if (payload != null) {
                // payload: reserved byte, command id, parameters
                byte[] bytes = payload.getPayload();
                bean.action = bytes[1];
                bean.actionParams = Arrays.copyOfRange(bytes, 2, bytes.length);
                break;
            }
        }
        return bean;
    }

    private static BasePrivateGroupControlPayload payload(int modelId, Object value) {
        try {
            switch (modelId) {
                case LDSModel.MODEL_ON_OFF:
                    return new PrivateGroupOnOffPayload(Integer.parseInt(String.valueOf(value)));
                case LDSModel.MODEL_LIGHTNESS:
                    return new PrivateGroupDimmingPayload(Integer.parseInt(String.valueOf(value)));
                case LDSModel.MODEL_CTL:
                    return new PrivateGroupCCTPayload(Integer.parseInt(String.valueOf(value)));
                case LDSModel.MODEL_HSL: {
                    JSONObject hsl = value instanceof JSONObject ? (JSONObject) value : new JSONObject(String.valueOf(value));
                    return new PrivateGroupRGBPayload(hsl.optInt("HSLHue"), hsl.optInt("HSLSaturation"), hsl.optInt("HSLLightness"));
                }
                case LDSModel.MODEL_PRESET:
                    return new PrivateGroupPresetPayload(Integer.parseInt(String.valueOf(value)));
                default:
                    return null;
            }
        } catch (Exception e) {
            MeshLog.e("rhythm stop attr: bad value " + value + " of model " + modelId);
            return null;
        }
    }

    /** the command id; 0xFF when none */
    public byte getAction() {
        return action;
    }

    public byte[] getActionParams() {
        return actionParams;
    }

    /** 0 when there is no action */
    public int getActionLen() {
        return action == (byte) 0xFF ? 0 : actionParams.length;
    }
}
