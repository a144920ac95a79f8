package com.garnorex.serviceinterface;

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
}
