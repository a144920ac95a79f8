package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: maps and geofences
 */
public interface MapService extends IProvider {
    /** Whether Google Maps may be used. */
    void setSupportGoogle(boolean support);
}
