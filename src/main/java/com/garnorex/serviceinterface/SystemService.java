/*
 * ARouter provider contract for app-wide functions: logout with a reason, opening an H5 page with
 * parameters and a request ID, handling web-view requests, starting log backup, and reading
 * status-bar height.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.jsbridge2.WVJBWebView;

import org.json.JSONObject;

/**
 * @Desc:  系统函数
 */
public interface SystemService extends IProvider {
    void logOutApp(String reason);

    void goH5Page(String gotoPage, JSONObject pagesParams, long requestId);

    void handleData(WVJBWebView bjWebView, String type, Activity _this, String data, String callbackid);

    void startBackUpLog(Activity activity);

    int getStatusBarHeight(Context _this);
}
