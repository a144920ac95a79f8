// Stand-in for the SensorsData auto-track SDK (com.sensorsdata.analytics.android:autoTrack),
// which no registry here serves. Its build plugin inserts these calls after click handlers;
// tracking is not part of the app's behaviour, so they do nothing.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialog, int which) {
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
    }
}
