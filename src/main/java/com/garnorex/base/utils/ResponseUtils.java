/*
 * Builds JSON responses with an integer "code" and an optional "data" value. Error responses put a
 * "desc" string inside data, and success responses use code 200. For example, errorResponse(500,
 * null) gives {"code":500,"data":{"desc":""}}.
 */
package com.garnorex.base.utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseUtils {
    public static JSONObject errorResponse(int code, String desc) {
        // A null desc becomes "" so the "desc" key is always present in the error data.
        if (desc == null) {
            desc = "";
        }
        JSONObject data = new JSONObject();
        try {
            data.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ResponseUtils.buildResponse(code, data);
    }

    public static JSONObject buildResponse(int code, Object data) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", code);
            // Null data leaves out the "data" key, so successResponse() is just {"code":200}.
            if (data != null) {
                response.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static JSONObject successResponse() {
        return buildResponse(200, null);
    }

    public static JSONObject successResponseWithData(Object data) {
        return buildResponse(200, data);
    }
}
