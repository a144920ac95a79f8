package com.garnorex.serviceimpl.reporters;

import com.garnorex.log.elk.ElkLogBuilder;

import fendevex.MeshLog;
import fendevex.util.MeshConstants;

/**
 * Mesh connection trail (auto-connect requests, online reports): local log plus an ELK entry.
 */
public class ConnectReporter {

    public static void report(String msg) {
        MeshLog.i("ConnectReporter:" + msg);
        ElkLogBuilder.create(ConnectReporter.class).setModule("BleMesh")
                .setEvent(MeshConstants.TRACE_ID_AUTO_CONNECT)
                .setMessage(msg).build().report();
    }

    /** Same as report. */
    public static void i(String msg) {
        report(msg);
    }
}
