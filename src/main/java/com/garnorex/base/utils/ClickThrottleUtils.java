/*
 * Tells whether this call came within the given number of milliseconds of the previous call, using
 * one static timestamp shared by all callers.
 */
package com.garnorex.base.utils;

public abstract class ClickThrottleUtils {
    private static long lastCallTime = 0;

    public static boolean isWithinInterval(int intervalMillis) {
        long current = System.currentTimeMillis();
        boolean res = (current - lastCallTime <= intervalMillis);
        // The timestamp moves on every call, including calls that return true, so a steady stream
        // of closely spaced calls keeps returning true.
        lastCallTime = current;
        return res;
    }

}
