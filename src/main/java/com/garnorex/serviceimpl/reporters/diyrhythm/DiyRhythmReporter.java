package com.garnorex.serviceimpl.reporters.diyrhythm;

import com.garnorex.log.elk.ElkLogBuilder;

import org.json.JSONObject;

/**
 * Reports DIY light-show requests (perform, auto play, stop) with their parameters to ELK.
 */
public class DiyRhythmReporter {

    public static void report(String event, String groupId, JSONObject params) {
        ElkLogBuilder.create(DiyRhythmReporter.class).setModule("BleMesh")
                .setEvent(event)
                .addField("groupId", groupId)
                .setMessage(String.valueOf(params))
                .build().report();
    }
}
