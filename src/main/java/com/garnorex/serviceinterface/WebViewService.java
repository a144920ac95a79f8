/*
 * ARouter provider contract handling a named request from a bridge web view, with its activity,
 * data and callback ID.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.jsbridge2.WVJBWebView;

public interface WebViewService extends IProvider {
    void handleData(WVJBWebView wvjbWebView, String name, Activity _this, String data, String callbackid);
}
