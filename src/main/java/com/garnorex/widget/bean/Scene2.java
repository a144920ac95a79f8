/*
 * Holds one scene shown by the widget, reads it from and writes it back to JSON with matching
 * keys, and maps its icon key to a bundled drawable.
 */
package com.garnorex.widget.bean;

import com.garnorex.widget.R;

import org.json.JSONObject;

public class Scene2 {

    public int id;
    public String name;
    public String icon;
    public String controlResult;
    public boolean enabled;
    public boolean showLoading = false;
    public String houseId;

    /**
     * Missing keys give 0 for id, false for showLoading and empty strings for text; on invalid
     * JSON nothing is set, so the strings stay null.
     */
    public static Scene2 fromJson(String json) {
        Scene2 scene = new Scene2();
        try {
            JSONObject jsonObject = new JSONObject(json);
            scene.id = jsonObject.optInt("id");
            scene.name = jsonObject.optString("name");
            scene.icon = jsonObject.optString("icon");
            scene.controlResult = jsonObject.optString("controlResult");
            scene.houseId = jsonObject.optString("houseId");
            scene.showLoading = jsonObject.optBoolean("showLoading");
        } catch (Exception e) {
        }
        return scene;
    }

    /**
     * Compares exact lowercase keys such as "good_night2"; a null, empty or unknown key falls to
     * the default drawable, so adding a scene icon needs both a drawable and a branch here.
     */
    public int iconRes() {
        if ("at_home".equals(icon)) {
            return R.drawable.at_home;
        } else if ("coffee".equals(icon)) {
            return R.drawable.coffee;
        } else if ("go_away".equals(icon)) {
            return R.drawable.go_away;
        } else if ("good_morning".equals(icon)) {
            return R.drawable.good_morning;
        } else if ("good_morning2".equals(icon)) {
            return R.drawable.good_morning2;
        } else if ("good_night".equals(icon)) {
            return R.drawable.good_night;
        } else if ("good_night2".equals(icon)) {
            return R.drawable.good_night2;
        } else if ("light_off".equals(icon)) {
            return R.drawable.light_off;
        } else if ("light_on".equals(icon)) {
            return R.drawable.light_on;
        } else if ("movie2".equals(icon)) {
            return R.drawable.movie2;
        } else if ("party".equals(icon)) {
            return R.drawable.party;
        } else if ("reading_book".equals(icon)) {
            return R.drawable.reading_book;
        } else if ("reading_book2".equals(icon)) {
            return R.drawable.reading_book2;
        } else if ("watch_movie".equals(icon)) {
            return R.drawable.watch_movie;
        } else {
            return R.drawable.resource_default;
        }
    }

    /**
     * Writes the same six keys that fromJson reads, so a round trip preserves id, name, icon,
     * controlResult, houseId and showLoading; enabled is not carried.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("id", id);
            object.put("icon", icon);
            object.put("controlResult", controlResult);
            object.put("houseId", houseId);
            object.put("showLoading", showLoading);
        } catch (Exception e) {
        }
        return object.toString();
    }

    @Override
    public String toString() {
        // Only name and controlResult appear in the log text.
        return "Scene{" +
                "name='" + name + '\'' +
                ", controlResult='" + controlResult + '\'' +
                '}';
    }
}
