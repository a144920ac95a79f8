/*
 * Turns the JSON body of an effect-mode response into EffectMode objects, each with nested Param
 * entries. The static parse method walks the "data" array and copies each entry's fields with the
 * org.json opt getters. Next to the typed values it also keeps the raw params array and the whole
 * entry text. Results come back in a SparseArray keyed by small integers, so callers cast each
 * slot to the type parse stored there.
 */
package com.garnorex.aichat.http;

import android.util.SparseArray;

import com.garnorex.base.beans.KeepClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EffectMode implements KeepClass {

    public static final String TAG = "EffectMode";

    public String primitiveEffectId;
    public String prompt;
    public String name;
    public String pictureUrl;
    public String videoUrl;
    public String icon;
    public String applicationId;
    public String script;

    /**
     * Holds the entry's full JSON text as parse read it, so the whole object can be sent or stored
     * again without rebuilding it from the typed fields; toString leaves it out.
     */
    public String thisStr;

    public String version;
    public String minSdkVersion;
    public long frameDuration;
    public String effectHash;

    public List<Param> params;
    /**
     * The params array exactly as received, kept beside the typed params list; it has the
     * JSONArray type that EffectModeApi.saveEffectMode takes for its params argument.
     */
    public JSONArray responseParams;

    /**
     * parse does not touch this list, so it stays empty unless a caller adds colors to it.
     */
    public List<Integer> themeColors = new ArrayList<>();

    @Override
    public String toString() {
        return "EffectMode{" +
                "primitiveEffectId='" + primitiveEffectId + '\'' +
                ", prompt='" + prompt + '\'' +
                ", name='" + name + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", icon='" + icon + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", script='" + script + '\'' +
                ", version='" + version + '\'' +
                ", minSdkVersion='" + minSdkVersion + '\'' +
                ", frameDuration=" + frameDuration +
                ", effectHash='" + effectHash + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Slot 0 always holds a List<EffectMode>, which is empty if the body has no "data" array or
     * cannot be parsed. Slot 1 is set only when "data" exists; it then holds the array's first
     * element as a JSONObject, or null for an empty array. A failure partway, such as an element
     * that is not an object, is caught and logged. The entries parsed before it stay in the list
     * and slot 1 stays unset.
     */
    public static SparseArray<Object> parse(String response) {
        SparseArray<Object> sparseArray = new SparseArray<>();
        List<EffectMode> list = new ArrayList<>();
        sparseArray.put(0, list);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject effectModeJson = dataArray.optJSONObject(i);
                    EffectMode effectMode = new EffectMode();
                    // For a missing key, optString yields an empty string and optLong/optInt yield
                    // 0, so absent fields leave defaults rather than throwing.
                    effectMode.primitiveEffectId = effectModeJson.optString("primitiveEffectId");
                    effectMode.prompt = effectModeJson.optString("prompt");
                    effectMode.name = effectModeJson.optString("name");
                    effectMode.pictureUrl = effectModeJson.optString("pictureUrl");
                    effectMode.videoUrl = effectModeJson.optString("videoUrl");
                    effectMode.icon = effectModeJson.optString("icon");
                    effectMode.applicationId = effectModeJson.optString("applicationId");
                    effectMode.script = effectModeJson.optString("script");

                    effectMode.version = effectModeJson.optString("version");
                    effectMode.minSdkVersion = effectModeJson.optString("minSdkVersion");
                    effectMode.frameDuration = effectModeJson.optLong("frameDuration");
                    effectMode.effectHash = effectModeJson.optString("effectHash");

                    effectMode.params = new ArrayList<>();
                    JSONArray paramJsonArray = effectModeJson.optJSONArray("params");
                    effectMode.responseParams = paramJsonArray;
                    effectMode.thisStr = effectModeJson.toString();
                    if (paramJsonArray != null) {
                        for (int j = 0; j < paramJsonArray.length(); j++) {
                            JSONObject paramJson = paramJsonArray.optJSONObject(j);
                            Param param = new Param();
                            param.paramKey = paramJson.optString("paramKey");
                            // If this step throws, the exception is logged and the Param is still
                            // added, with defaultValue left null.
                            try {
                                param.defaultValue = paramJson.optString("defaultValue");
                            } catch (Exception e) {
                                timber.log.Timber.tag(TAG).i("parse defaultValue exception:" + e.getMessage());
                            }
                            param.minValue = paramJson.optString("minValue");
                            param.maxValue = paramJson.optString("maxValue");
                            param.paramType = paramJson.optInt("paramType");
                            effectMode.params.add(param);
                        }
                    }
                    list.add(effectMode);
                }
                // For example, a "data" array of three effects gives three list entries in slot 0
                // and the first effect's raw object in slot 1.
                sparseArray.put(1, dataArray.optJSONObject(0));
            }
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).i("parse exception:" + e.getMessage());
        }
        return sparseArray;
    }

    public static class Param implements KeepClass {
        public String paramKey;
        public String defaultValue;
        public int paramType;
        public String maxValue;
        public String minValue;

    }
}
