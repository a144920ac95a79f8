package com.garnorex.serviceinterface.event;

import com.garnorex.base.jsbridge2.WVJBWebView;

/**
 * Asks CoreActivity to restyle the status bar for targetwebView (null: the main web view).
 */
public class UpdateStatusBarEvent {

    public WVJBWebView targetwebView;

    public UpdateStatusBarEvent(WVJBWebView targetwebView) {
        this.targetwebView = targetwebView;
    }
}
