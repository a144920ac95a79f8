/*
 * Builds analytics events for the light-recognition flow and hands them to a LoggerService looked
 * up through ARouter. Every event starts with eventType and deviceId, and each public method adds
 * its own fields before reporting under a fixed event name.
 */
package com.garnorex.serviceimpl.lightrecognition;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LoggerService;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class LightRecognitionTracker {

    /**
     * A null deviceId ends up as an empty string through putSafe.
     */
    private static JSONObject buildEvent(String deviceId, String eventType) {
        JSONObject event = new JSONObject();
        putSafe(event, "eventType", eventType);
        putSafe(event, "deviceId", deviceId);
        return event;
    }

    /**
     * Null values become "" so the key is still present; if a put fails the error is logged and
     * only that key is skipped.
     */
    private static void putSafe(JSONObject event, String key, Object value) {
        try {
            event.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            Timber.tag("LightRecognitionSensors").e(e, "put property failed: %s", key);
        }
    }

    /**
     * The logger is looked up on each report; if none is registered the event is dropped, and
     * exceptions are logged rather than passed to the caller.
     */
    private static void reportEvent(String eventName, JSONObject event) {
        try {
            LoggerService loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
            if (loggerService != null) {
                loggerService.reportSensorsData(eventName, event);
            }
        } catch (Exception e) {
            Timber.tag("LightRecognitionSensors").e(e, "track sensors event failed: %s", eventName);
        }
    }

    public static void reportScanStart(String deviceId) {
        reportEvent("scanStart", buildEvent(deviceId, "PV"));
    }

    public static void reportHistoryEntryClick(String deviceId) {
        reportEvent("clickHistoryEntry", buildEvent(deviceId, "Click"));
    }

    public static void reportRetryClick(String deviceId, String source) {
        JSONObject event = buildEvent(deviceId, "Click");
        putSafe(event, "source", source);
        reportEvent("scanRetry", event);
    }

    /**
     * Success and failure share the scanRecognitionResult event name and are told apart by result;
     * currentLedCount is sent as detectedCount.
     */
    public static void reportRecognitionSuccess(String deviceId, int currentLedCount, int targetLedCount) {
        JSONObject event = buildEvent(deviceId, "Success");
        putSafe(event, "result", "Success");
        putSafe(event, "detectedCount", currentLedCount);
        putSafe(event, "targetLedCount", targetLedCount);
        reportEvent("scanRecognitionResult", event);
    }

    public static void reportRecognitionFail(String deviceId, String errorReason, int currentLedCount, int targetLedCount) {
        JSONObject event = buildEvent(deviceId, "Fail");
        putSafe(event, "result", "Fail");
        putSafe(event, "errorReason", errorReason);
        putSafe(event, "detectedCount", currentLedCount);
        putSafe(event, "targetLedCount", targetLedCount);
        reportEvent("scanRecognitionResult", event);
    }
}
