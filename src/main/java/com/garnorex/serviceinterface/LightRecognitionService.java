/*
 * ARouter provider contract with one entry point taking a request type, hosting activity, data
 * string and callback ID.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface LightRecognitionService extends IProvider {
    void handleData(String type, Activity _this, String data, String callbackid);
}
