package com.garnorex.serviceinterface.event;

/**
 * Asks CoreActivity whether the system location service is on; the answer (1 on, 0 off) goes to
 * mHandler. When it is off the page is asked to show the guide, and mHandler gets 1 once it is on.
 */
public class EventCheckSystemGPSStatue {

    /** Receives the location service state. */
    public interface GPSStatueHandler {
        void onGPSStatueCallBack(int result);
    }

    public GPSStatueHandler mHandler;

    public EventCheckSystemGPSStatue(GPSStatueHandler handler) {
        this.mHandler = handler;
    }
}
