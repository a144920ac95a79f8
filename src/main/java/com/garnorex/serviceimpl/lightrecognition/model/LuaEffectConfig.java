/*
 * Holds a light-effect script together with its frame duration, height and the full JSON config
 * built around them. createDefault fills that config with fixed identity and version fields and
 * the caller's frame duration, height and script. It adds empty slider, color, palette and
 * framebuffer arrays, then wraps everything in a new instance.
 */
package com.garnorex.serviceimpl.lightrecognition.model;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class LuaEffectConfig {
    private String script;
    private int frameDuration;
    private int height;
    private JSONObject config;

    public LuaEffectConfig(String script, int frameDuration, int height, JSONObject config) {
        this.script = script;
        this.frameDuration = frameDuration;
        this.height = height;
        this.config = config;
    }

    public static LuaEffectConfig createDefault(int height, int[] pixelOrder,
                                                String script, int frameDuration) {
        try {
            JSONObject json = new JSONObject();
            json.put("applicationId", "com.aidot.fourColorLoop");
            json.put("minSdkVersion", 1);
            json.put("version", "1.0.0");
            json.put("frameDuration", frameDuration);
            json.put("height", height);
            json.put("script", script);
            json.put("sliderInt8", new JSONArray());
            json.put("color", new JSONArray());
            json.put("colorPalette", new JSONArray());
            json.put("framebuffer", new JSONArray());
            // pixelOrder is written only when it has values; otherwise the key is left out of the
            // config.
            if (pixelOrder != null && pixelOrder.length > 0) {
                JSONArray order = new JSONArray();
                for (int v : pixelOrder) order.put(v);
                json.put("pixelOrder", order);
            }

            return new LuaEffectConfig(script, frameDuration, height, json);
        } catch (Exception e) {
            Timber.tag("LuaEffectConfig").e(e, "创建默认灯效配置失败");
            return null;
        }
    }

    public JSONObject getConfig() { return config; }
    public String getScript() { return script; }
}
