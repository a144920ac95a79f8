package com.garnorex.utils;

import android.view.View;

/**
 * Click throttling per view.
 */
public class ClickUtils {

    /** True when the same view was clicked less than interval ms ago. */
    public static boolean isFastClick(View view, long interval) {
        long now = System.currentTimeMillis();
        Object last = view.getTag(view.getId() == View.NO_ID || (view.getId() >>> 24) < 2 ? 0x7f0fffff : view.getId());
        view.setTag(view.getId() == View.NO_ID || (view.getId() >>> 24) < 2 ? 0x7f0fffff : view.getId(), now);
        return last instanceof Long && now - (Long) last < interval;
    }
}
