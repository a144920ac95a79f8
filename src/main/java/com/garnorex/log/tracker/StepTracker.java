package com.garnorex.log.tracker;

import android.content.Context;

import com.garnorex.log.elk.ElkLogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects the steps of a flow; report() logs each step with the tracker's extra parameters.
 * Subclasses add parameters through getExtraParams and putStepParams.
 */
public class StepTracker {

    protected final Context context;
    private final List<BaseStepBean> steps = new ArrayList<>();

    public StepTracker(Context context) {
        this.context = context;
    }

    public void addStep(BaseStepBean baseStepBean) {
        synchronized (steps) {
            steps.add(baseStepBean);
        }
    }

    /** Parameters added to every step's entry. */
    public HashMap getExtraParams() {
        return new HashMap<String, Object>();
    }

    /** Puts the step's own fields into its entry. */
    @SuppressWarnings("unchecked")
    public void putStepParams(HashMap hashMap, BaseStepBean baseStepBean) {
        hashMap.put("step", baseStepBean.getStep());
        hashMap.put("code", baseStepBean.getCode());
        hashMap.put("duration", baseStepBean.getDuration());
        hashMap.put("response", baseStepBean.getResponse());
    }

    /** Logs the collected steps, then forgets them. */
    @SuppressWarnings("unchecked")
    public void report() {
        List<BaseStepBean> done;
        synchronized (steps) {
            done = new ArrayList<>(steps);
            steps.clear();
        }
        for (BaseStepBean step : done) {
            HashMap params = new HashMap(getExtraParams());
            putStepParams(params, step);
            ElkLogBuilder.create(this).event(step.getStep()).data(params).build().report();
        }
    }
}
