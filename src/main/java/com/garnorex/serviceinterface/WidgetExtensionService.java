/*
 * ARouter provider contract for widget extensions: handling typed activity requests with callback
 * IDs and updating after login through a context.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc:  widget插件相关
 */
public interface WidgetExtensionService extends IProvider {
    void handleData(String type, Activity _this, String data, String callbackid);

    void loginUpdate(Context context);
}
