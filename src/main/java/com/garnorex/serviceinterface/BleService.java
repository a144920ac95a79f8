/*
 * Declares an ARouter provider that takes a BLE action with a handler name and a raw request
 * string.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface BleService extends IProvider {

    void handleData(String action, String handlerName, String requestData);
}
