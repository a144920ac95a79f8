/*
 * Runs the same setup flow as DailyLightConfiguration_2_2_Activity. After saving it refreshes a
 * DailyLightWidget_4_1 instead, and it logs under its own tag with the activity instance in front.
 */
package com.garnorex.widget.dailylight.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.garnorex.widget.dailylight.DailyLightWidget_4_1;

import timber.log.Timber;

public class DailyLightConfiguration_4_1_Activity extends DailyLightConfiguration_2_2_Activity {
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        DailyLightWidget_4_1.updateWidget(this, appWidgetManager, appWidgetId);
    }
    @Override
    public void logEvent(String msg) {
        Timber.tag("DailyLightConfiguration_4_1_Activity").i(this + "," + msg);
    }
}
