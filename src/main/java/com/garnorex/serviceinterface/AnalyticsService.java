/*
 * Declares an ARouter analytics provider with activity resume and pause hooks, session timing,
 * initialisation by channel, and bridge action dispatch.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface AnalyticsService extends IProvider {

    public void handleData(String action, Activity activity, String CallID, String data);

    public void onResume(Activity activity);

    public void onPause(Activity activity);

    public void setSessionContinueMillis(long millis);

    public void initUM(String pchannel, boolean handleSystemCrash);

    /**
     * Unlike handleData, this takes an action and a WebView instead of an Activity, call id and
     * data.
     */
    public void execute(String action, WebView webView);

}
