/*
 * Tells whether a context's current configuration is landscape.
 */
package com.garnorex.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation queries.
 */
public class OrientationUtils {

    public static boolean isLandscape(Context context) {
        // A null context counts as not landscape instead of throwing.
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
