package com.garnorex.bean;

/**
 * A device as a draggable row shows it (DragAdapter): its name.
 */
public class DeviceBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
