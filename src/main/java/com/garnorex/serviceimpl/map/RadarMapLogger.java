/*
 * Writes info lines to Timber under the RadarMapLog tag.
 */
package com.garnorex.serviceimpl.map;

import timber.log.Timber;

public abstract class RadarMapLogger {
    public static void log(String log){
        Timber.tag("RadarMapLog").i(log);
    }
}
