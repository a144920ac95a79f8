/*
 * Implements the LoggerService routed at "/loggerService/logger". ELK reports are built with
 * ElkLogBuilder and written through Timber. Analytics and permission events become plain Timber
 * lines under the tag "SensorsData". init and release do nothing.
 */
package com.garnorex.log;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceinterface.LoggerService;

import org.json.JSONObject;

import java.util.Map;

import timber.log.Timber;

/**
 * The log reports of the modules (ELK entries, analytics events), written through Timber.
 */
@Route(path = "/loggerService/logger")
public class LoggerServiceImpl implements LoggerService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void reportELK(Object source, String message, String level, String event) {
        // The shorter overloads pass null for module and params, so every ELK report goes through
        // the full overload.
        reportELK(source, message, level, event, null, null);
    }

    @Override
    public void reportELK(Object source, String message, String level, String event, String module) {
        reportELK(source, message, level, event, module, null);
    }

    @Override
    public void reportELK(Object source, String message, String level, String event, String module, Map<String, Object> params) {
        // Source, level, event and message are always set. A null module or null params is
        // skipped, so the builder keeps its defaults of an empty module and no extra fields.
        ElkLogBuilder builder = ElkLogBuilder.with(source).level(level).event(event).message(message);
        if (module != null) {
            builder.module(module);
        }
        if (params != null) {
            builder.data(params);
        }
        builder.build().report();
    }

    @Override
    public void reportSensorsData(String eventName, JSONObject properties) {
        Timber.tag("SensorsData").i(eventName + " " + properties);
    }

    @Override
    public void reportPermissionSensorsData(String eventName, boolean enabled) {
        Timber.tag("SensorsData").i(eventName + " enabled=" + enabled);
    }

    @Override
    public void debugMode() {
        Timber.tag("LoggerService").i("debug mode");
    }

    @Override
    public void release() {
    }

    @Override
    public void uploadLogger1() {
        // Nothing is ever queued here, so a retry only writes this note.
        Timber.tag("LoggerService").i("upload retry: nothing pending");
    }
}
