package com.garnorex.base.utils;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Start-up timing marks. The first mark(key) starts a span, the next mark with the same key ends
 * it; report() logs the ended spans and clears them.
 */
public abstract class TraceLogger {

    private static final String TAG = "TraceLogger";
    private static final Map<String, Long> STARTED = new HashMap<>();
    private static final List<String> ENDED = new ArrayList<>();

    public static synchronized void mark(String key, String desc) {
        long now = SystemClock.elapsedRealtime();
        Long start = STARTED.remove(key);
        if (start == null) {
            STARTED.put(key, now);
        } else {
            ENDED.add(key + " (" + desc + "): " + (now - start) + "ms");
        }
    }

    public static synchronized void report() {
        for (String line : ENDED) {
            Timber.tag(TAG).i(line);
        }
        ENDED.clear();
    }
}
