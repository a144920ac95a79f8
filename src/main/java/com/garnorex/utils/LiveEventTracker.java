package com.garnorex.utils;

import timber.log.Timber;

/**
 * Tracks live page events by code.
 */
public class LiveEventTracker {

    public void track(int code) {
        Timber.tag("LiveEvent").i("event %d", code);
    }
}
