package com.garnorex.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateFormatUtils {

    /**
     * Builds a formatter on each call with the default locale and time zone; an invalid pattern
     * throws.
     */
    public static String formatTime(long time, String regex) {

        return new SimpleDateFormat(regex).format(new Date(time));
    }

    /** The date of time (ms) in the pattern, English month names whatever the locale. */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, java.util.Locale.US).format(new Date(time));
    }
}
