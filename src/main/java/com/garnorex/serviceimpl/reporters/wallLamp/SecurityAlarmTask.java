package com.garnorex.serviceimpl.reporters.wallLamp;

import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;

import fendevex.util.MeshConstants;

/**
 * One security alarm command to a wall lamp (or a group of them): reported as a device control
 * task is, under its own event.
 */
public class SecurityAlarmTask extends DeviceControlTask {

    @Override
    protected String event() {
        return MeshConstants.EVENT_SET_SECURITY_ALARM;
    }
}
