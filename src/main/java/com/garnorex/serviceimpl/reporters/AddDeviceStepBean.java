package com.garnorex.serviceimpl.reporters;

import com.garnorex.log.tracker.BaseStepBean;

/**
 * One step of adding a device to the mesh (scan, connect, provision, bind), with its
 * AddDeviceStepCode.
 */
public class AddDeviceStepBean extends BaseStepBean {

    public AddDeviceStepBean(String step, int code) {
        super(step, code);
    }
}
