package com.garnorex.newui.repoter;

/**
 * Reports the first frame of a live view.
 */
public class FirstFrameReporter extends LiveReporter {

    @Override
    public void report(String deviceId) {
        super.report("first frame " + deviceId);
    }
}
