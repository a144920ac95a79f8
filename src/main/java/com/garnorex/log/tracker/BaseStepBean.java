/*
 * Holds one tracked step. The step name and code are fixed at construction, while duration and
 * response can be set later. toJson emits all four under the keys "step", "code", "duration" and
 * "response".
 */
package com.garnorex.log.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a tracked flow: its name, result code, duration (ms, 0 when not measured) and the
 * response text.
 */
public class BaseStepBean {

    private final String step;
    private final int code;
    private long duration;
    /**
     * Starts empty so that toJson includes a "response" key. If it is set to null, JSONObject.put
     * removes that key instead.
     */
    private String response = "";

    public BaseStepBean(String step, int code) {
        this.step = step;
        this.code = code;
    }

    public String getStep() {
        return step;
    }

    public int getCode() {
        return code;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("step", step);
        json.put("code", code);
        json.put("duration", duration);
        json.put("response", response);
        return json;
    }
}
