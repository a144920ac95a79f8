/*
 * Holds the security mode state shown by the widget and converts it to and from JSON with the same
 * four keys, so fromJson can read back what toJson writes.
 */
package com.garnorex.widget.bean;

import org.json.JSONObject;

/**
 * 安防模式
 */
public class Security {

    public String mode;
    public String controlResult;
    public String controlMode;
    public boolean showLoading;

    /**
     * Missing keys give empty strings and false; invalid JSON leaves every string null, and no
     * parse error reaches the caller.
     */
    public static Security fromJson(String json) {
        Security security = new Security();
        try {
            JSONObject jsonObject = new JSONObject(json);
            security.mode = jsonObject.optString("mode");
            security.controlMode = jsonObject.optString("controlMode");
            security.controlResult = jsonObject.optString("controlResult");
            security.showLoading = jsonObject.optBoolean("showLoading");
        } catch (Exception e) {
        }
        return security;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("mode", mode);
            object.put("controlResult", controlResult);
            object.put("controlMode", controlMode);
            object.put("showLoading", showLoading);
        } catch (Exception e) {
        }
        return object.toString();
    }

    @Override
    public String toString() {
        // The label "currentMode" is only log text for the mode field; showLoading is left out.
        return "Security{" +
                "currentMode='" + mode + '\'' +
                ", controlResult='" + controlResult + '\'' +
                ", controlMode='" + controlMode + '\'' +
                '}';
    }
}
