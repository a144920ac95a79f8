/*
 * Holds one timing record's time text and message, and turns them into a JSON object with the keys
 * "time" and "message".
 */
package com.garnorex.base.beans;

import org.json.JSONException;
import org.json.JSONObject;

/** One start-up timing: when (as PerformanceTimings recorded it) and what. */
public class TimingEntry {
    private final String time;
    private final String message;

    public TimingEntry(String time, String message) {
        this.time = time;
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
