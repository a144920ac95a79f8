/*
 * Records the steps of a one-key reset for one device address. Each step is written to the log
 * under the caller's tag, then stored by the base tracker. Extra parameters carry the device
 * address, and each step's parameters also carry its code.
 */
package com.garnorex.serviceimpl.blec075.onekeyreset;

import android.content.Context;

import com.garnorex.log.tracker.BaseStepBean;
import com.garnorex.log.tracker.StepTracker;

import java.util.HashMap;

import org.json.JSONException;

import timber.log.Timber;

public class OneKeyResetTracker extends StepTracker {
    private String mac;
    private String logTag;

    public OneKeyResetTracker(String logTag, Context context, String mac) {
        super(context);
        this.mac = mac;
        this.logTag = logTag;
    }

    @Override
    public void addStep(BaseStepBean baseStepBean) {
        // If the step cannot be turned into JSON, the stack trace is printed and the step is still
        // added below.
        try {
            Timber.tag(logTag).d(baseStepBean.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.addStep(baseStepBean);
    }

    @Override
    public HashMap getExtraParams() {
        // A new map is built on each call and holds only the device address.
        HashMap<String, String> data = new HashMap<>();
        data.put("mac", mac);
        return data;
    }

    @Override
    public void putStepParams(HashMap hashMap, BaseStepBean baseStepBean) {
        super.putStepParams(hashMap, baseStepBean);
        // This runs after the base class fills the map, so it replaces any code entry the base may
        // have put.
        hashMap.put("code", baseStepBean.getCode());
    }
}
