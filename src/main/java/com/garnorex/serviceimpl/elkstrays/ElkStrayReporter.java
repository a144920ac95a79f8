package com.garnorex.serviceimpl.elkstrays;

import com.garnorex.log.elk.ElkLogBuilder;

import fendevex.MeshLog;

/**
 * Loose mesh notes that belong to no task (early online reports, reconnect skips).
 */
public class ElkStrayReporter {

    public static void report(String msg) {
        MeshLog.i("ElkStrayReporter:" + msg);
        ElkLogBuilder.create(ElkStrayReporter.class).setModule("BleMesh")
                .setEvent("meshStray").setMessage(msg).build().report();
    }
}
