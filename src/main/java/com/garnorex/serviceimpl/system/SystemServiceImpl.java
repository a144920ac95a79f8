package com.garnorex.serviceimpl.system;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.serviceinterface.SystemService;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * The system provider. The status-bar height is what the widget configuration screens ask it for;
 * the page's system calls, logout, H5 pages and log backup are not served by this provider yet.
 */
@Route(path = "/systemService/system")
public class SystemServiceImpl implements SystemService {

    private static final String TAG = "SystemServiceImpl";

    @Override
    public void init(Context context) {
    }

    @Override
    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public void logOutApp(String reason) {
        Timber.tag(TAG).w("logOutApp not served: %s", reason);
    }

    @Override
    public void goH5Page(String gotoPage, JSONObject pagesParams, long requestId) {
        Timber.tag(TAG).w("goH5Page not served: %s", gotoPage);
    }

    @Override
    public void handleData(WVJBWebView bjWebView, String type, Activity activity, String data, String callbackid) {
        Timber.tag(TAG).w("handleData not served: %s", type);
    }

    @Override
    public void startBackUpLog(Activity activity) {
        Timber.tag(TAG).w("startBackUpLog not served");
    }
}
