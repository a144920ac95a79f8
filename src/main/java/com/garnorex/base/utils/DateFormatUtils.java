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
}
