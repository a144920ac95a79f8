package com.garnorex.base.utils;

/**
 * Performance marks of the page load; the same spans as TraceLogger.
 */
public abstract class PerfLogger {

    public static void mark(String key, String desc) {
        TraceLogger.mark(key, desc);
    }

    /** Logs the ended spans. */
    public static void flush() {
        TraceLogger.report();
    }
}
