/*
 * An IntentService that runs the same geofence flow as the broadcast receiver, with onHandleIntent
 * executing on the service's worker thread. An event with an error is logged with a locally built
 * message and dropped. Enter and exit transitions produce one GeofenceEvent on the default
 * EventBus, with 1 for enter and 0 for exit. They also produce one GeoTriggerApi report per
 * triggering geofence. Any other transition is logged and otherwise ignored. Logs go to Timber
 * under the tag GeofenceService, and also to reportELK when ARouter yields a LoggerService.
 */
package com.garnorex.serviceimpl.map.geo;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.garnorex.serviceinterface.LoggerService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class GeofenceTrasitionService extends IntentService {

    private LoggerService logger;
    private GeoTriggerApi geoTriggerApi;

    public GeofenceTrasitionService(){
        // IntentService needs a no-argument constructor, and the name passed up labels its worker
        // thread.
        super("GeofenceTrasitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            // Returns before any event or server report is produced.
            reportLog("onHandleIntent errorMsg:" + getErrorMessage(event.getErrorCode()));
            return;
        }

        int transition = event.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List triggerList = event.getTriggeringGeofences();
            // The fence summary goes to reportELK here as well as to the local log.
            reportLog("trigger :" + describeGeofences(transition, triggerList));
            // ENTER maps to 1 (home) and EXIT maps to 0 (away).
            int status = (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? 1 : 0);
            EventBus.getDefault().post(new GeofenceEvent(status));


            for (Object fence : triggerList) {
                // One POST per fence, carrying the coordinates stored on that Geofence.
                getGeoTriggerApi().reportTrigger(((Geofence) fence).getRequestId(), ((Geofence) fence).getLatitude(), ((Geofence) fence).getLongitude(), status);
            }
        }else {
            // Dwell or any other transition is recorded, and nothing is posted.
            reportLog("GeofenceTrasitionService onHandleIntent not GEOFENCE_TRANSITION_ENTER、GEOFENCE_TRANSITION_EXIT");
        }
    }
    /**
     * Turns three known status codes into text. Every other code, including other
     * GeofenceStatusCodes values, becomes "Unknown error.".
     */
    private static String getErrorMessage(int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                errorMsg = "GeoFence not available";
                break;
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                errorMsg = "Too many GeoFences";
                break;
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                errorMsg = "Too many pending intents";
                break;
            default:
                errorMsg = "Unknown error.";
        }
        return errorMsg;
    }

    /**
     * The prefix ends with a space, so EXIT with ids a and b yields "Exiting a, b".
     */
    private String describeGeofences(int transition, List triggerList) {
        //获得geofences的关键字
        List<String> geofenceIds = new ArrayList<>();
        for (Object fence : triggerList) {
            geofenceIds.add(((Geofence) fence).getRequestId());
        }
        String triggerInfo = null;
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            triggerInfo = "Entering ";
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            triggerInfo = "Exiting ";
        }
        triggerInfo += TextUtils.join(", ", geofenceIds);
        return triggerInfo;
    }

    private LoggerService getLogger() {
        if(logger ==null){
            logger=(LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return logger;
    }

    /**
     * Created once per service instance and shared by all fences in that instance.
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
    public void reportLog(String log){
        // The local log is always written, and the remote copy only when a LoggerService was
        // found.
        logDebug(log);
        if(getLogger()!=null)
            getLogger().reportELK(this,log,"info","geoTrigger", "Geo");
    }
}
