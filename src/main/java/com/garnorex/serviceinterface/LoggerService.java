package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * @Desc: log reporting (ELK, analytics)
 */
public interface LoggerService extends IProvider {
    /** source: the reporting object (or its name); level: "info", "debug", ... */
    void reportELK(Object source, String message, String level, String event);

    void reportELK(Object source, String message, String level, String event, String module);

    void reportELK(Object source, String message, String level, String event, String module, Map<String, Object> params);

    void reportSensorsData(String eventName, JSONObject properties);

    void reportPermissionSensorsData(String eventName, boolean enabled);

    /** Turns on the debug logging of the debug tools. */
    void debugMode();

    void release();

    /** Retries the diagnosis-log upload that failed while offline. */
    void uploadLogger1();
}
