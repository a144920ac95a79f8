package com.garnorex.serviceinterface.listener;

import com.garnorex.base.jsbridge2.WVJBWebView;

/**
 * The page's answer to a call made from native code through the JS bridge.
 */
public interface OnBridgeRespListener {
    void onResult(String data, WVJBWebView webView);
}
