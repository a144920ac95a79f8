package com.garnorex.serviceinterface.event;

/**
 * Progress of a step (e.g. "restartHttpServer") while a tab's request is being resent: its
 * duration in ms and result code.
 */
public class TabResendProgressEvent {

    public final String step;
    public final long duration;
    public final int code;

    public TabResendProgressEvent(String step, long duration, int code) {
        this.step = step;
        this.duration = duration;
        this.code = code;
    }
}
