/*
 * Returns the string at tag, or null when the object itself is null or the key is missing or holds
 * JSON null.
 */
package com.garnorex.base.utils;

import org.json.JSONObject;

public abstract class JsonUtils {
    public static String optStringOrNull(JSONObject jsonObject, String tag) {
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.isNull(tag)) {
            return null;
        }
        return jsonObject.optString(tag);
    }
}
