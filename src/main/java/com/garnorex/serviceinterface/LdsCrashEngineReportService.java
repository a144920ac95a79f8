/*
 * ARouter provider contract for crash reporting: SDK setup from a context holder and app ID,
 * user-info refresh, and WebView injection.
 */
package com.garnorex.serviceinterface;

import android.webkit.WebView;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.application.AppContextHolder;

public interface LdsCrashEngineReportService extends IProvider {
    void updateUserInfo();

    void initSdk(AppContextHolder holder, String appId);

    void injectWebView(WebView webView);
}
