/*
 * Builds the three connect-stage captions in order (connect, stream, decode) from the application
 * context's strings; each call returns a new list, so a caller may change it freely.
 */
package com.garnorex.newui.repos;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The loading steps shown while a live view connects.
 */
public class LoadingStepsRepository {

    public static List<String> getSteps() {
        List<String> steps = new ArrayList<>();
        steps.add(AppContextHolder.getContext().getString(R.string.lds_live_step_connect));
        steps.add(AppContextHolder.getContext().getString(R.string.lds_live_step_stream));
        steps.add(AppContextHolder.getContext().getString(R.string.lds_live_step_decode));
        return steps;
    }
}
