/*
 * ARouter provider contract for address lookup from coordinates and for locating, each keyed by a
 * callback ID.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: 百度地图
 */
public interface ThirdMapService extends IProvider {
    void getAddressInfo(String callbackid, float latitude, float longitude);

    void locale(String callbackid);
}
