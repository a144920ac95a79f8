/*
 * Holds one event tag: its description, its event code and whether it is selected. Being
 * Serializable, all three fields travel with it through Java serialization, and select stays false
 * until setSelect(true) is called.
 */
package com.garnorex.bean;

import java.io.Serializable;

public class EventTagBean implements Serializable {
    private String desc;
    private String eventCode;
    private boolean select;

    public String getDesc() {
        return desc;
    }

    public String getEventCode() {
        return eventCode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
