package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: maps and geofences
 */
public interface MapService extends IProvider {
    /** Whether Google Maps may be used. */
    void setSupportGoogle(boolean support);

    /** A page call of the Geolocation or Map service (geofences, the map picker); the answer goes to callbackid. */
    void handleData(String type, Activity _this, String data, String callbackid);
}
