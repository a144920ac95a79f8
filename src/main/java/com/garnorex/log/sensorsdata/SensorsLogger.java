package com.garnorex.log.sensorsdata;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LoggerService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Analytics events. Each event goes to the app's LoggerService (reportSensorsData); while no
 * LoggerService is available events wait (at most MAX_PENDING), and flush() retries them.
 */
public class SensorsLogger {

    private static final String TAG = "SensorsLogger";
    private static final int MAX_PENDING = 100;
    private static final SensorsLogger INSTANCE = new SensorsLogger();

    private final List<Object[]> pending = new ArrayList<>();

    public static SensorsLogger getInstance() {
        return INSTANCE;
    }

    private SensorsLogger() {
    }

    public void track(String eventName) {
        add(eventName, new JSONObject());
    }

    /** An event with one value (e.g. a product SKU). */
    public void trackEvent(String eventName, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("value", value);
        } catch (JSONException e) {
            // a String value cannot fail
        }
        add(eventName, properties);
    }

    /** A page view, as the analytics SDK names it ($AppViewScreen with $screen_name and $title). */
    public void trackPageView(String screenName, String title) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("$screen_name", screenName);
            properties.put("$title", title);
        } catch (JSONException e) {
            // String values cannot fail
        }
        add("$AppViewScreen", properties);
    }

    /** Delivers the waiting events if a LoggerService is available now. */
    public void flush() {
        deliver();
    }

    private void add(String eventName, JSONObject properties) {
        Timber.tag(TAG).d(eventName + " " + properties);
        synchronized (pending) {
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(new Object[]{eventName, properties});
        }
        deliver();
    }

    private void deliver() {
        LoggerService service = loggerService();
        if (service == null) {
            return;
        }
        List<Object[]> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] event : events) {
            service.reportSensorsData((String) event[0], (JSONObject) event[1]);
        }
    }

    private static LoggerService loggerService() {
        try {
            return ARouter.getInstance().navigation(LoggerService.class);
        } catch (Exception e) {
            return null;
        }
    }
}
