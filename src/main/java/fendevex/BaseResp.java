/*
 * Builds the mesh module's JSON replies. A success reply carries code 200, "success" and optional
 * data, while a failure reply carries the caller's code and text. A JSONException during building
 * is logged, and the object is returned as far as it got.
 */
package fendevex;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Replies of the mesh module to the page: {"code":200,"desc":"success","data":...} or
 * {"code":...,"desc":...}.
 */
public class BaseResp {

    private static final int CODE_SUCCESS = 200;
    public static final String DESC_NO_PERMISSION = "no bluetooth permission";

    public static JSONObject generatorSuccessResp() {
        return generatorSuccessResp(null);
    }

    /** data may be any JSON value (JSONObject, JSONArray, number, string, boolean); null leaves it out. */
    public static JSONObject generatorSuccessResp(Object data) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("code", CODE_SUCCESS);
            resp.put("desc", "success");
            // A non-finite number as data makes put throw, which leaves a reply without data.
            if (data != null) {
                resp.put("data", data);
            }
        } catch (JSONException e) {
            MeshLog.e("generatorSuccessResp:" + e.getMessage());
        }
        return resp;
    }

    public static JSONObject generatorFailResp(int code, String desc) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("code", code);
            resp.put("desc", desc);
        } catch (JSONException e) {
            MeshLog.e("generatorFailResp:" + e.getMessage());
        }
        return resp;
    }

    public static JSONObject map2Json(Map<String, Object> map) {
        // Builds the object from the map's entries, for use as a success reply's data.
        return new JSONObject(map);
    }
}
