package com.garnorex.serviceimpl.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.garnorex.serviceimpl.business.event.ReceiveHttpServerEnvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Knows the cloud http server (pref httpServer). When the network comes back it announces the
 * server with ReceiveHttpServerEnvent, so that work that needs it (the upgrade check) runs again.
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /** owner: the screen that reports the network; nothing is announced once it is destroyed. */
    public void onNetworkAvailable(Context context, LifecycleOwner owner) {
        if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        String baseUrl = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        Timber.tag("HttpManager").i("network available, httpServer:" + baseUrl);
        if (!TextUtils.isEmpty(baseUrl)) {
            EventBus.getDefault().post(new ReceiveHttpServerEnvent(baseUrl));
        }
    }
}
