/*
 * Reports a message as one info-level ELK log entry under module LdsZendesk with action open,
 * tagged with this class's simple name.
 */
package com.garnorex.serviceimpl.zendesk.reports;

import com.garnorex.log.elk.ElkLogBuilder;

public class ZendeskReportLogger {

    public void logInfoMessage(String message) {
        ElkLogBuilder.from(this).setTag(ZendeskReportLogger.class.getSimpleName()).setModule("LdsZendesk").setLevel("info").setAction("open").addParam("message", message).build().report();
    }
}
