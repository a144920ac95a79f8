package com.garnorex.serviceinterface.event;

/**
 * Result of a network check, reported to ELK: the local check file's content and the call
 * parameters.
 */
public class NetWorkStatueCheckResultEvent {

    public String localFileContent;
    public String callParams;

    public NetWorkStatueCheckResultEvent(String localFileContent, String callParams) {
        this.localFileContent = localFileContent;
        this.callParams = callParams;
    }
}
