/*
 * Plain mutable holder for one filter choice: a description, device id, type, event code and area
 * id, plus a selected flag. It has no logic beyond its getters and setters.
 */
package com.garnorex.bean;

public class FilterBean {
    private String desc;
    private String deviceId;
    private String type;
    private String eventCode;
    private String areaId;
    /**
     * This is a primitive boolean, so a new instance starts unselected, while the String fields
     * start null until they are set.
     */
    private boolean select;

    public String getAreaId() {
        return areaId;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setType(String type) {
        this.type = type;
    }
}
