package com.garnorex.base.utils;

/**
 * Start/end marks of a method; the same spans as TraceLogger.
 */
public abstract class TraceUtils {

    public static void trace(String key, String desc) {
        TraceLogger.mark(key, desc);
    }
}
