/*
 * Uses the shared multi-select configuration screen with a cap of four devices, and refreshes
 * DeviceWidget_4_1 for appWidgetId whenever it saves.
 */
package com.garnorex.widget.devices.activity;

import android.appwidget.AppWidgetManager;

import com.garnorex.widget.devices.widget.DeviceWidget_4_1;

public class DeviceConfiguration_4_1_Activity extends DeviceConfigurationMultiBaseActivity {
    public DeviceConfiguration_4_1_Activity() {
        super();
    }

    @Override
    public void updateWidget() {
        DeviceWidget_4_1.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
    }

    @Override
    public int getMaxSelectCount() {
        return 4;
    }
}
