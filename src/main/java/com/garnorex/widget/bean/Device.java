/*
 * Holds one device shown by the widget and converts it to and from a JSON string. fromJson fills
 * the fields from JSON keys and builds a nested DeviceAttr from "attr", using the current time
 * when no update time is given. toJson writes the same keys back, so a round trip keeps every
 * field except checked. copy duplicates the fields so the top-level values can be edited
 * separately.
 */
package com.garnorex.widget.bean;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Device {

    public String deviceId = "";
    public String name = "";
    public String roomName = "";
    public String type;
    public String controlResult;
    public boolean showLoading = false;
    public String picture;
    public DeviceAttr attr;
    public String houseId;
    public boolean checked;

    public Device copy() {
        Device device = new Device();
        device.deviceId = deviceId;
        device.name = name;
        device.type = type;
        device.picture = picture;
        device.roomName = roomName;
        device.showLoading = showLoading;
        device.controlResult = controlResult;
        // The attribute object is shared, not duplicated, so editing the fields of copy.attr also
        // changes the original's.
        device.attr = attr;
        device.houseId = houseId;
        device.checked = checked;
        return device;
    }

    public static Device fromJson(String value) {
        Device device = new Device();
        // Any parse failure is swallowed: the device keeps whatever fields were set before the
        // error, and invalid JSON yields a device with blank id, name and room.
        try {
            JSONObject jsonObject = new JSONObject(value);
            device.name = jsonObject.optString("name");
            device.roomName = jsonObject.optString("roomName");
            device.deviceId = jsonObject.optString("deviceId");
            device.type = jsonObject.optString("type");
            device.picture = jsonObject.optString("picture");
            device.controlResult = jsonObject.optString("controlResult");
            device.showLoading = jsonObject.optBoolean("showLoading");
            device.houseId = jsonObject.optString("houseId");
            if (jsonObject.has("attr")) {
                JSONObject attr = jsonObject.optJSONObject("attr");
                DeviceAttr deviceAttr = new DeviceAttr();
                deviceAttr.onlineStatus = attr.optString("onlineStatus");
                // The JSON key is "OnOff" while the field is onOffValue; toJson uses the same key,
                // so both directions agree.
                deviceAttr.onOffValue = attr.optString("OnOff");
                // A missing or empty updateTime becomes the current clock time, for example
                // "14:05".
                deviceAttr.updateTime = TextUtils.isEmpty(attr.optString("updateTime")) ? device.currentTime() : attr.optString("updateTime");
                device.attr = deviceAttr;
            }
        } catch (Exception e) {

        }
        return device;
    }

    /**
     * Shared by every instance; formats hours and minutes on a 24-hour clock in the default
     * locale.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public String currentTime() {
        Date date = new Date();
        return timeFormat.format(date);
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("roomName", roomName);
            object.put("deviceId", deviceId);
            object.put("type", type);
            object.put("picture", picture);
            object.put("controlResult", controlResult);
            object.put("showLoading", showLoading);
            object.put("houseId", houseId);
            // Without attributes the "attr" key is left out, so fromJson on the output leaves attr
            // null.
            if(attr != null) {
                JSONObject attrOb = new JSONObject();
                attrOb.put("OnOff", attr.onOffValue);
                attrOb.put("onlineStatus", attr.onlineStatus);
                attrOb.put("updateTime", attr.updateTime);
                object.put("attr",attrOb);
            }
        } catch (Exception e) {
        }
        return object.toString();
    }

    public static class DeviceAttr {
        public String onOffValue;
        public String onlineStatus;
        public String updateTime;

        @Override
        public String toString() {
            return "Attr{" +
                    "OnOff='" + onOffValue + '\'' +
                    ", onlineStatus='" + onlineStatus + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    '}';
        }

        /**
         * Only the exact value "disconnected" counts; null or any other status returns false.
         */
        public boolean isDisconnected() {
            return "disconnected".equals(onlineStatus);
        }

        /**
         * Only "1" means on; "0", null or any other value returns false.
         */
        public boolean isOn() {
            return "1".equals(onOffValue);
        }
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", picture='" + picture + '\'' +
                ", roomName='" + roomName + '\'' +
                ", showLoading='" + showLoading + '\'' +
                ", controlResult='" + controlResult + '\'' +
                ", attr=" + attr +
                '}';
    }
}
