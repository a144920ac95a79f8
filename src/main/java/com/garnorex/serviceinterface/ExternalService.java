/*
 * Declares an ARouter provider that opens a URL in an external browser and handles bridge actions,
 * which receive a WVJBWebView along with the activity.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.jsbridge2.WVJBWebView;

public interface ExternalService extends IProvider {
    /**
     * 打开外部浏览器
     */
    void openExternalWebview(Activity activity, String url);

    public void handleData(WVJBWebView wvjbWebView, Activity activity, String action, String callbackId, String data);
}
