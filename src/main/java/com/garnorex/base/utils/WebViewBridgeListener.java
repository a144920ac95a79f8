/*
 * Callbacks for a WVJBWebView being attached and detached, plus an isEnabled query.
 */
package com.garnorex.base.utils;

import com.garnorex.base.jsbridge2.WVJBWebView;

public interface WebViewBridgeListener {
    void onWebViewAttached(WVJBWebView webView);
    void onWebViewDetached(WVJBWebView webView);
    boolean isEnabled();
}
