package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONArray;

/**
 * @Desc: music rhythm state
 */
public interface LightsRhythmService extends IProvider {
    /** Devices currently following the rhythm. */
    JSONArray getRhythmDevices();

    /** True while a rhythm is running. */
    boolean isRhythm();

    /** True while a rhythm is running over BLE mesh. */
    boolean isMeshRhythm();

    /** The page's VoiceRhythm calls; the answer goes to callbackId. */
    void handleData(String callbackId, Activity activity, String action, String data);
}
