/*
 * A single router-registered call that passes the new and previous house ids.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: Matter devices
 */
public interface MatterService extends IProvider {
    void onHouseChange(String houseId, String lastHouseId);
}
