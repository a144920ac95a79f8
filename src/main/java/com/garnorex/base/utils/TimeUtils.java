package com.garnorex.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils {

    /** The time in local time with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss:SSS". */
    public static String formatTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
