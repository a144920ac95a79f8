package com.garnorex.serviceimpl.reporters.groupControl;

import com.garnorex.serviceimpl.reporters.deviceControl.DeviceControlTask;

import fendevex.util.MeshConstants;

/**
 * One group control command: its target, the send outcome recorded by MeshSendResultReporter and
 * the final result, reported to ELK when finished (as a device control task is).
 */
public class GroupControlTask extends DeviceControlTask {

    @Override
    protected String event() {
        return MeshConstants.EVENT_GROUP_CONTROL;
    }
}
