package com.garnorex.serviceimpl.reporters.wallLamp;

import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;

import fendevex.util.MeshConstants;

/**
 * One energy mode command to a wall lamp (or a group of them): reported as a device control task
 * is, under its own event.
 */
public class WallLampTask extends DeviceControlTask {

    @Override
    protected String event() {
        return MeshConstants.EVENT_SET_ENERGY_MODE;
    }
}
