/*
 * Wraps click handling so that onDebouncedClick runs at most once per accepted window, while every
 * click still goes to the Sensors Data auto-track helper.
 */
package com.garnorex.newui;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0L;

    // Clicks within one second of the last handled click are ignored.
    @Override
    public void onClick(View view) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        // Strictly greater: with a last accepted click at 5000 and a new one at 6000, the gap is
        // 1000 and the click is dropped; dropped clicks don't move the window.
        if (currentTimeMillis - this.lastClickTime > 1000L) {
            this.lastClickTime = currentTimeMillis;
            onDebouncedClick(view);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public abstract void onDebouncedClick(View view);
}
