/*
 * Holds one control command returned by the AI; parseAndDoAction fills these from the response
 * JSON through Gson and builds control cards from them. A command names its target by device,
 * group or room id, and its Property carries the requested values, with -1 in an int field meaning
 * the value was not requested. getTargetDesc and Property.getDesc build the short labels used in
 * the report log, and toJSONObject rebuilds a JSON object for the report payload. Rule and Trigger
 * carry the data of a routine, and Trigger turns its repeat day numbers into English day
 * abbreviations.
 */
package com.garnorex.aichat.aicontrol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnorex.aichat.http.EffectMode;
import com.garnorex.base.beans.KeepClass;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AI控制命令参数封装model，用于生成对应控制卡片
 */
public class AiControlData implements KeepClass {
    /**
     * 控制类型，用此来区分控制内容
     * device_dimming_control 单个设备的亮度控制
     * device_rgbw_control 单个设备的颜色控制
     * device_cct_control 单个设备的色温控制
     * device_preset_control 单个设备的自动模式控制
     * group_dimming_control 单个组的亮度控制
     * group_cct_control 单个组的色温控制
     * group_rgbw_control 单个组的颜色控制
     * group_preset_control 单个组的自动模式控制
     * room_onoff_control 单个房间的开关控制
     * room_dimming_control 单个房间的亮度控制
     * room_cct_control 单个房间的色温控制
     * room_rgbw_control 单个房间的颜色控制
     * room_preset_control 单个房间的自动模式控制
     * routine_create 自动化
     */
    public String type;

    /**
     * 房间id
     */
    public String roomId;

    /**
     * 设备id
     */
    public String deviceId;

    /**
     * 设备id列表
     */
    public List<String> macs;

    /**
     * 组id
     */
    public String groupId;

    /**
     * 控制的具体内容
     */
    public Property property;

    /**
     * 从这个参数去拿控制目标的内容
     */
    public String getTargetDesc() {
        // Ids are checked in the order device, group, room, and the first non-empty one wins, so
        // deviceId "d1" with roomId "r1" gives "设备(d1)"; with no id set the result is the empty
        // string.
        if (!TextUtils.isEmpty(deviceId)) {
            return "设备" + "(" + deviceId + ")";
        }
        if (!TextUtils.isEmpty(groupId)) {
            return "组" + "(" + groupId + ")";
        }
        if (!TextUtils.isEmpty(roomId)) {
            return "房间" + "(" + roomId + ")";
        }
        return "";
    }

    /**
     * 控制内容
     */
    public static class Property implements KeepClass {
        /**
         * Each int starts at -1 so a key missing from the parsed JSON stays "not set"; the
         * hasOnOff and hasDimming checks in AiControlDataTransform compare against -1.
         */
        public int OnOff = -1;
        public int Dimming = -1;
        public int RGBW = -1;
        public int CCT = -1;
        public List<EffectMode> effect;
        public String action;
        public Rule rule;

        /**
         * toJSONObject writes this object, not rule, under the "rule" key.
         */
        public JSONObject ruleJson;

        /**
         * 获得说明
         */
        public String getDesc() {
            // Only the first set value is reported, in the order OnOff, Dimming, RGBW, CCT,
            // effect, rule; Dimming 50 with CCT 3000 gives "Dimming(50)".
            if (OnOff != -1) return "OnOff(" + OnOff + ")";
            if (Dimming != -1) return "Dimming(" + Dimming + ")";
            if (RGBW != -1) return "RGBW(" + RGBW + ")";
            if (CCT != -1) return "CCT(" + CCT + ")";
            if (effect != null && effect.size() > 0) return "Effect(" + effect.get(0).name + ")";
            if (rule != null) return "Rule(" + rule.name + ")";
            return "";
        }

        @Override
        public String toString() {
            return "Property{" +
                    "OnOff=" + OnOff +
                    ", Dimming=" + Dimming +
                    ", RGBW=" + RGBW +
                    ", CCT=" + CCT +
                    ", effect=" + effect +
                    ", rule=" + rule +
                    ", ruleJson=" + ruleJson +
                    '}';
        }
    }

    /**
     * 自动化对象
     */
    public static class Rule implements KeepClass {
        public String name;
        public Trigger[] trigger;

        @Override
        public String toString() {
            return "Rule{" +
                    "name='" + name + '\'' +
                    ", trigger=" + Arrays.toString(trigger) +
                    '}';
        }
    }

    /**
     * 触发器对象
     */
    public static class Trigger implements KeepClass {
        /**
         * Indexed by day number, 0 for Sunday through 6 for Saturday.
         */
        private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

        public int id;
        public String trigType;
        public int[] repeat;
        public String at;

        /**
         * 重复天转英文描述
         */
        public String getRepeatDesc() {
            // Null or empty repeat gives "", and numbers outside 0..6 are skipped, so {1, 3, 9}
            // gives "Mon, Wed".
            if (repeat == null || repeat.length == 0) return "";
            StringBuilder sb = new StringBuilder();
            for (int day : repeat) {
                if (day >= 0 && day <= 6) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(DAY_NAMES[day]);
                }
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return "Trigger{" +
                    "id=" + id +
                    ", trigType='" + trigType + '\'' +
                    ", repeat=" + Arrays.toString(repeat) +
                    ", at='" + at + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ControlData{" +
                "type='" + type + '\'' +
                ", roomId='" + roomId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", macs=" + macs +
                ", groupId=" + groupId +
                ", property=" + property +
                '}';
    }


    /**
     * 转换为 JSONObject
     */
    public JSONObject toJSONObject() {
        // Any exception while building makes the whole result null, and parseAndDoAction puts that
        // value into its report array as it is.
        try {
            JSONObject obj = new JSONObject();
            if (type != null) obj.put("type", type);
            if (deviceId != null) obj.put("deviceId", deviceId);
            if (groupId != null) obj.put("groupId", groupId);
            if (roomId != null) obj.put("roomId", roomId);
            if (macs != null) {
                obj.put("macs", new JSONArray(macs));
            }
            if (property != null) {
                JSONObject propertyObj = new JSONObject();
                // OnOff, Dimming and CCT are written only when zero or above, while RGBW is
                // written for any value but -1, so a negative packed color int other than -1 is
                // still sent.
                if (property.OnOff >= 0) propertyObj.put("OnOff", property.OnOff);
                if (property.Dimming >= 0) propertyObj.put("Dimming", property.Dimming);
                if (property.CCT >= 0) propertyObj.put("CCT", property.CCT);
                if (property.RGBW != -1) propertyObj.put("RGBW", property.RGBW);
                if (property.action != null) propertyObj.put("action", property.action);
                if (property.ruleJson != null) propertyObj.put("rule", property.ruleJson);
                if (property.effect != null) {
                    // The effect list goes through Gson to a JSON string and back into a
                    // JSONArray; an empty list still writes "effect": [].
                    JSONArray jsonArray = new JSONArray(new Gson().toJson(property.effect));
                    propertyObj.put("effect", jsonArray);
                }
                obj.put("property", propertyObj);
            }
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
