/*
 * Writes live-view events as info lines tagged "LiveReporter" through Timber, each prefixed with
 * the device id last given to setDeviceId ("" until then). logLifecycle, reportEvent and the
 * subclasses only build the event text and pass it to report.
 */
package com.garnorex.newui.repoter;

import android.content.Context;

import timber.log.Timber;

/**
 * Reports live view events (lifecycle, first frame, reconnects) to the app log.
 */
public class LiveReporter {

    private static final LiveReporter INSTANCE = new LiveReporter();
    private Context context;
    private String deviceId = "";

    public static LiveReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so a passed Activity is not held past this call.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void report(String event) {
        Timber.tag("LiveReporter").i("%s %s", deviceId, event);
    }

    public void logLifecycle(String event) {
        report("lifecycle " + event);
    }

    public void reportEvent(Context context, String deviceId, String event, String detail) {
        report(deviceId + " " + event + " " + detail);
    }

    public void release() {
        // Logging never reads the context, so report keeps working after release.
        context = null;
    }
}
