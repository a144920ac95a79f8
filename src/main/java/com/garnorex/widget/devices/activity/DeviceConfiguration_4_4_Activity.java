/*
 * Uses the shared multi-select configuration screen with a cap of eight devices, and refreshes
 * DeviceWidget_4_4 for appWidgetId whenever it saves.
 */
package com.garnorex.widget.devices.activity;

import android.appwidget.AppWidgetManager;

import com.garnorex.widget.devices.widget.DeviceWidget_4_4;

public class DeviceConfiguration_4_4_Activity extends DeviceConfigurationMultiBaseActivity {
    public DeviceConfiguration_4_4_Activity() {
        super();
    }

    @Override
    public void updateWidget() {
        DeviceWidget_4_4.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
    }

    @Override
    public int getMaxSelectCount() {
        return 8;
    }
}
