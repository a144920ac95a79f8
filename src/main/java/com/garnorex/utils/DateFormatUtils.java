package com.garnorex.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times of events in the phone's time zone. */
public class DateFormatUtils {

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** 12-hour clock: the pattern followed by the locale's AM/PM. */
    public static String formatLocalTime(Context context, long time, String pattern) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new SimpleDateFormat(pattern + " a", locale).format(new Date(time));
    }

    /** The pattern as given, in the phone's locale. */
    public static String format(Context context, long time, String pattern) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }
}
