package com.garnorex.log.mgr;

import android.content.Context;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.utils.AppInfoUtils;

import timber.log.Timber;

/**
 * App log collection once the user is signed in: starts the local log file and notes network
 * changes in the log.
 */
public class AppLogManager {

    private static final AppLogManager INSTANCE = new AppLogManager();

    public static AppLogManager getInstance() {
        return INSTANCE;
    }

    private AppLogManager() {
    }

    public void start(String from) {
        LogManager.getInstance().start(AppContextHolder.getContext(), from);
    }

    /** Records the network type (0 none, 1 Wi-Fi, 2 mobile, 3 other). */
    public void onNetworkChange(Context context) {
        Timber.tag("AppLogManager").i("network type " + AppInfoUtils.getNetworkType(context));
    }
}
