/*
 * Handles geofence broadcasts from Google Play Services location. Each intent is parsed into a
 * GeofencingEvent, and an event with an error is logged and dropped. Only enter and exit
 * transitions go further. For those, the receiver posts one GeofenceEvent on the default EventBus,
 * with 1 for enter and 0 for exit. It then sends one server report per triggering geofence through
 * a lazily created GeoTriggerApi. Other transition types, such as dwell, are ignored without any
 * log.
 */
package com.garnorex.serviceimpl.map.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.garnorex.serviceinterface.LoggerService;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Description:地理围栏触发
 */
@Deprecated
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    private LoggerService logger;
    private GeoTriggerApi geoTriggerApi;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the broadcast to the analytics SDK's push tracking hook before any geofence
        // handling.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // On error, neither the EventBus event nor any server report is sent.
        if (event.hasError()) {
            reportLog("onReceive errorMsg:" + GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
            return;
        }

        int transition = event.getGeofenceTransition();
        // Any other transition falls through silently.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List triggerList = event.getTriggeringGeofences();
            logDebug("trigger fence:" + describeGeofences(transition, triggerList));
            // ENTER gives 1 and EXIT gives 0, which matches GeoTriggerApi's meaning of 1 for home
            // and 0 for away.
            int status = (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? 1 : 0);
            // Posted once per broadcast, even when several fences fired.
            EventBus.getDefault().post(new GeofenceEvent(status));


            for (Object fence : triggerList) {
                reportLog("trigger " + ((transition == Geofence.GEOFENCE_TRANSITION_ENTER) ? "enter" : "leave"));
                // One request goes out per fence. The coordinates sent are those read from the
                // Geofence object itself.
                getGeoTriggerApi().reportTrigger(((Geofence) fence).getRequestId(), ((Geofence) fence).getLatitude(), ((Geofence) fence).getLongitude(), status);
            }
        }
    }

    /**
     * Builds a one-line summary. The prefix has no trailing space, so ENTER with ids a and b
     * yields "Enteringa, b".
     */
    private String describeGeofences(int transition, List triggerList) {
        //获得geofences的关键字
        List<String> geofenceIds = new ArrayList<>();
        for (Object fence : triggerList) {
            geofenceIds.add(((Geofence) fence).getRequestId());
        }
        String triggerInfo = null;
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            triggerInfo = "Entering";
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            triggerInfo = "Exiting";
        }
        triggerInfo += TextUtils.join(", ", geofenceIds);
        return triggerInfo;
    }

    private LoggerService getLogger() {
        if (logger == null) {
            logger = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return logger;
    }

    /**
     * Created on first use and reused for every fence handled by this receiver instance.
     */
    public GeoTriggerApi getGeoTriggerApi() {
        if (geoTriggerApi == null) {
            geoTriggerApi = new GeoTriggerApi();
        }
        return geoTriggerApi;
    }

    public void logDebug(String log) {
        Timber.tag("GeofenceService").i(log);
    }

    /**
     * 上报实时日志到云端
     */
    public void reportLog(String log) {
        // Always logs locally, and reports remotely only when a LoggerService was found.
        logDebug(log);
        if (getLogger() != null) {
            getLogger().reportELK(this, log, "info", "geoTrigger", "Geo");
        }
    }


}
