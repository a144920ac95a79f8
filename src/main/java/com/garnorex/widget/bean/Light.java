/*
 * Pairs a list of light actions with its target room or device and its list type, and converts the
 * whole graph to and from JSON with Gson.
 */
package com.garnorex.widget.bean;

import com.google.gson.Gson;
import com.garnorex.widget.dailylight.activity.ListType;

import java.util.List;

public class Light {
    public ListType where;
    public Room room;
    public Device device;
    public String name;
    public List<LightAction> actions;

    /** Gson reads the actions by their enum names. */
    public static Light fromJson2(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Light.class);
    }

    /**
     * Gson writes Java field names, so nested devices carry "onOffValue", unlike the "OnOff" key
     * of Device.toJson.
     */
    public String toJson2() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "Light{" +
                "where=" + where +
                ", room=" + room +
                ", device=" + device +
                ", actions=" + actions +
                '}';
    }
}
