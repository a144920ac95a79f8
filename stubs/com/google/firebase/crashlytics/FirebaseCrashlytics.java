// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served): the calls
// FireBaseEngineHelper makes. It keeps the user id and custom keys a crash report would carry and logs
// each (tag "Crashlytics"); nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new LinkedHashMap<>();
    private String userId;
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id: " + id);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + ": " + value);
    }
}
