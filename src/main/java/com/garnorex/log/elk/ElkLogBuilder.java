package com.garnorex.log.elk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Builds one structured log entry (module, event, level, message and extra fields) and writes it
 * through Timber under the tag "ELK". Nothing is sent to a server.
 * <pre>
 * ElkLogBuilder.with(this).module("LdsBase").action("x").message("...").level("info").build().report();
 * </pre>
 * The setter names of the feature modules (setModule, setEvent, addField, ...) fill the same
 * fields.
 */
public class ElkLogBuilder {

    private final String source;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String tag = "";
    private String module = "";
    private String event = "";
    private String level = "info";
    private String message = "";
    private int logType = 0;

    private ElkLogBuilder(Object source) {
        if (source instanceof Class) {
            this.source = ((Class<?>) source).getSimpleName();
        } else if (source instanceof String) {
            this.source = (String) source;
        } else if (source != null) {
            this.source = source.getClass().getSimpleName();
        } else {
            this.source = "";
        }
    }

    /** source: a class, an object (its class name is used) or a name. */
    public static ElkLogBuilder create(Object source) {
        return new ElkLogBuilder(source);
    }

    /** Same as create. */
    public static ElkLogBuilder with(Object source) {
        return new ElkLogBuilder(source);
    }

    /** Same as create. */
    public static ElkLogBuilder from(Object source) {
        return new ElkLogBuilder(source);
    }

    /** Same as create. */
    public static ElkLogBuilder forClass(Class<?> clazz) {
        return new ElkLogBuilder(clazz);
    }

    public ElkLogBuilder module(String module) {
        this.module = module;
        return this;
    }

    public ElkLogBuilder setModule(String module) {
        return module(module);
    }

    /** Same as module. */
    public ElkLogBuilder setT(String module) {
        return module(module);
    }

    public ElkLogBuilder event(String event) {
        this.event = event;
        return this;
    }

    public ElkLogBuilder setEvent(String event) {
        return event(event);
    }

    /** Same as event. */
    public ElkLogBuilder setEvt(String event) {
        return event(event);
    }

    /** "info", "warn", "error", "debug", "silly". */
    public ElkLogBuilder level(String level) {
        this.level = level;
        return this;
    }

    public ElkLogBuilder setLevel(String level) {
        return level(level);
    }

    /** Same as level. */
    public ElkLogBuilder setType(String level) {
        return level(level);
    }

    public ElkLogBuilder message(String message) {
        this.message = message;
        return this;
    }

    public ElkLogBuilder setMessage(String message) {
        return message(message);
    }

    /** Same as message. */
    public ElkLogBuilder setMsg(String message) {
        return message(message);
    }

    /** The log channel number. */
    public ElkLogBuilder logType(int logType) {
        this.logType = logType;
        return this;
    }

    /** Same as logType. */
    public ElkLogBuilder setTag(int logType) {
        return logType(logType);
    }

    /** A tag that replaces the source name. */
    public ElkLogBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ElkLogBuilder put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Same as put. */
    public ElkLogBuilder putExtra(String key, Object value) {
        return put(key, value);
    }

    /** Same as put. */
    public ElkLogBuilder addField(String key, Object value) {
        return put(key, value);
    }

    /** Same as put. */
    public ElkLogBuilder addParam(String key, Object value) {
        return put(key, value);
    }

    /** Adds all entries as fields. */
    public ElkLogBuilder data(Map<?, ?> data) {
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return this;
    }

    public ElkLogBuilder extra(String extra) {
        return put("extra", extra);
    }

    public ElkLogBuilder traceId(String traceId) {
        return put("traceId", traceId);
    }

    public ElkLogBuilder action(String action) {
        return put("action", action);
    }

    public ElkLogBuilder setAction(String action) {
        return action(action);
    }

    public ElkLogBuilder category(String category) {
        return put("category", category);
    }

    public ElkLogBuilder setSource(String source) {
        return put("source", source);
    }

    public ElkLog build() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", TextUtils.isEmpty(tag) ? source : tag);
            json.put("module", module);
            json.put("event", event);
            json.put("level", level);
            json.put("logType", logType);
            json.put("message", message);
            json.put("time", System.currentTimeMillis());
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        } catch (JSONException e) {
            Timber.tag("ELK").w("bad log field: " + e.getMessage());
        }
        return new ElkLog(level, json);
    }

    /** A built entry. */
    public static class ElkLog {
        private final String level;
        private final JSONObject json;

        ElkLog(String level, JSONObject json) {
            this.level = level;
            this.json = json;
        }

        /** Writes the entry to the log at its level. */
        public void report() {
            String text = json.toString();
            if ("error".equalsIgnoreCase(level)) {
                Timber.tag("ELK").e(text);
            } else if ("warn".equalsIgnoreCase(level)) {
                Timber.tag("ELK").w(text);
            } else if ("debug".equalsIgnoreCase(level) || "silly".equalsIgnoreCase(level)) {
                Timber.tag("ELK").d(text);
            } else {
                Timber.tag("ELK").i(text);
            }
        }

        /** Same as report. */
        public void send() {
            report();
        }

        /** Same as report. */
        public void upload() {
            report();
        }
    }
}
