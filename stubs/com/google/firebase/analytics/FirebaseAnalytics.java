// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): the calls
// FireBaseEngineHelper makes. It keeps the user id events would carry and logs it (tag "Analytics");
// nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("Analytics", "user id: " + id);
    }
}
