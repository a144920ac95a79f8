package com.garnorex.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers; parsing failures give null instead of an exception.
 */
public abstract class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object read from json, or null when json is empty or not valid for the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the text is a JSON object or array. */
    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }

    /** A JSON object as a map (numbers become Double), or null when json is not an object. */
    public static LinkedTreeMap<String, Object> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, new TypeToken<LinkedTreeMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /** Same as jsonToMap. */
    public static LinkedTreeMap<String, Object> toMap(String json) {
        return jsonToMap(json);
    }
}
