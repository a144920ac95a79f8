/*
 * Records, in one static set shared across the process, the ids of JSON messages whose extensions
 * method is "devUnbindNotif". Callers can then ask whether an id is in the set or remove it.
 */
package com.garnorex.serviceimpl.ipcservice;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Keeps the ids of messages whose extensions carry a "devUnbindNotif" method.
 */
public abstract class DevUnbindTracker {

    /**
     * The set keeps one copy of each id, so recording the same id twice leaves one entry, and a
     * single clearUnbind removes it.
     */
    private static HashSet unbindIds = new HashSet();

    public static void clearUnbind(String deviceId) {
        if (unbindIds.contains(deviceId)) {
            unbindIds.remove(deviceId);
        }
    }

    public static boolean isUnbound(String deviceId) {
        return unbindIds.contains(deviceId);
    }

    /**
     * Returns true only when an id was added. A missing key gives false, and a value of the wrong
     * type throws, gets printed, and also gives false.
     */
    public static boolean recordUnbind(JSONObject msg) {
        if (msg.has("extensions")) {
            try {
                JSONObject extensions = msg.getJSONObject("extensions");
                if (extensions.has("method") &&
                        "devUnbindNotif".equals(extensions.getString("method")) &&
                        msg.has("id")) {
                    unbindIds.add("" + msg.getString("id"));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
