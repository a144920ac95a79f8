/*
 * Builds one event-list row from the cloud's JSON: fromJson copies the shared EventBean fields and
 * this row's own fields, turning JSON string arrays into String arrays through strings(). Missing
 * keys fall back to the opt* defaults instead of throwing, so eventDescList and eventCodeList are
 * never null.
 */
package com.garnorex.newui.repos.beans;

import com.garnorex.bean.EventBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An event of the cloud's event list: the event with its camera's name, descriptions, video and feedback state. */
public class EventListItemBean extends EventBean {
    private String deviceName;
    private String[] eventDescList;
    private String[] eventCodeList;
    private int hasVideo;
    private int feedback;
    /** Row type in the security events list: 0 event, 1 "all events", 2 "no more events", else the empty footer. */
    public int view_type;
    /** The event codes as a list (eventCodeList). */
    public List<String> eventCodes;

    public String getDeviceName() {
        return deviceName;
    }

    public String[] getEventDescList() {
        return eventDescList;
    }

    public String[] getEventCodeList() {
        return eventCodeList;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    /** An event as the cloud lists it. */
    public static EventListItemBean fromJson(JSONObject json) {
        EventListItemBean bean = new EventListItemBean();
        bean.deviceId = json.optString("deviceId");
        bean.deviceName = json.optString("deviceName");
        bean.eventUuid = json.optString("eventUuid");
        bean.picUrl = json.optString("picUrl");
        bean.videoUrl = json.optString("videoUrl");
        bean.eventTime = json.optLong("eventTime");
        bean.expiredFlag = json.optInt("expiredFlag");
        // playFlag alone defaults to 1 when absent; every other number here defaults to 0.
        bean.playFlag = json.optInt("playFlag", 1);
        bean.tagName = json.optString("tagName");
        bean.hasVideo = json.optInt("hasVideo");
        bean.feedback = json.optInt("feedback");
        bean.eventDescList = strings(json.optJSONArray("eventDescList"));
        bean.eventCodeList = strings(json.optJSONArray("eventCodeList"));
        // Arrays.asList wraps the array as a fixed-size view: eventCodes and eventCodeList share
        // elements, and add or remove on eventCodes throws.
        bean.eventCodes = java.util.Arrays.asList(bean.eventCodeList);
        JSONArray positions = json.optJSONArray("positions");
        // Without a "positions" key, positions stays as EventBean left it; each inner entry
        // becomes a growable list, and an entry that is not an array becomes an empty one.
        if (positions != null) {
            bean.positions = new ArrayList<>();
            for (int i = 0; i < positions.length(); i++) {
                bean.positions.add(new ArrayList<>(java.util.Arrays.asList(strings(positions.optJSONArray(i)))));
            }
        }
        return bean;
    }

    private static String[] strings(JSONArray array) {
        // A missing array gives an empty one, so callers can read its length without a null check.
        if (array == null) {
            return new String[0];
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            // Non-string elements come back in string form, e.g. the number 5 becomes "5".
            out[i] = array.optString(i);
        }
        return out;
    }
}
