/*
 * Static helpers over a single private preferences file: each call resolves the file again from
 * the context, getters return the caller's default when the key is absent, and setters write with
 * apply.
 */
package com.garnorex.serviceinterface.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences file, read and written by key.
 */
public class SharePreferenceUtils {
    /**
     * Every key is stored in this one file; renaming it would leave settings already saved under
     * the old name unread.
     */
    private static final String FILE_NAME = "config";

    /** Prefix of the key holding a multi-view camera's position; the device id follows. */
    public static final String KEY_MULTI_VIEW_DEVICE_INDEX = "multi_view_device_index_";

    /**
     * Looks the file up through the application context when there is one, so no activity is held,
     * and falls back to the given context if getApplicationContext returns null.
     */
    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply updates the in-memory values at once, so a following get sees the new value, and
        // writes to disk in the background without reporting failure.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        // Preferences throws ClassCastException if the key holds a value of another type, for
        // example a string saved with setPrefString.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    /**
     * Pairs with getPrefLong; a value saved here as a long has to be read back as a long.
     */
    public static void setPreLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * After removal every getter returns the default it was passed for this key.
     */
    public static void deleteByKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
