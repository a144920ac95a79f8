/*
 * Holds a main-thread Handler, a RadarDataParser, and a static point list shared by every
 * RadarManager; clear empties that list and removes all pending callbacks and messages from the
 * handler.
 */
package com.garnorex.newui.view.radar;

import android.os.Handler;
import android.os.Looper;

import com.garnorex.smartcamera.kvswebrtc.RadarDataParser;

import java.util.ArrayList;
import java.util.List;

public class RadarManager {
    private Handler handler;
    private RadarDataParser dataStore;
    /**
     * Static, so clear on any one manager empties it for all of them.
     */
    public static List points = new ArrayList<>();

    public RadarManager() {
        handler = new Handler(Looper.getMainLooper());
        dataStore = new RadarDataParser();
    }

    public void clear() {
        points.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
