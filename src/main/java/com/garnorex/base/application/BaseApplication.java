package com.garnorex.base.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.serviceinterface.event.BackAndFrontChangeEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * The application. The manifest names its subclass AppContextHolder; both names reach the same
 * instance and the same statics.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** True while no activity of the app is started. */
    public static volatile boolean isInBackground = true;
    /** True when the process did not start for a foreground activity (push, widget, service). */
    public static volatile boolean isBackgroundLaunch = false;
    /** Offline state shown by the live view tips. */
    public static volatile boolean offlineFlag = false;

    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private volatile boolean initialized = false;
    private int startedCount = 0;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    /** Short name of getContext(). */
    public static Context c() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isBackgroundLaunch = !isForegroundProcess();
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        ARouter.init(this);
        registerActivityLifecycleCallbacks(new StackCallbacks());
        AppUtils.initAppUiMode();
        initialized = true;
        Timber.tag("BaseApplication").i("onCreate, backgroundLaunch=" + isBackgroundLaunch);
    }

    /** True when the app package is debuggable. */
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The shake-to-debug tools are on in debuggable builds only. */
    public boolean isDebugToolsEnabled() {
        return isDebug();
    }

    /** The language used when neither the page nor the user chose one. */
    public String getDefaultLanguage() {
        return "en-US";
    }

    /** The version code, as text. */
    public String getBuildNumber() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            return String.valueOf(code);
        } catch (Exception e) {
            return "";
        }
    }

    /** The id in the user's MQTT reply topics: the signed-in user id (pref "userId"). */
    public String getTopicId() {
        return SharePreferenceUtils.getPrefString(this, "userId", "");
    }

    /** In-memory values kept for the life of the process; null when not set. */
    public String getCacheValue(String key) {
        return cache.get(key);
    }

    public void setCacheValue(String key, String value) {
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    /** True once onCreate has finished. */
    public boolean isInitialized() {
        return initialized;
    }

    /** True when the process was started for a foreground component (an activity being opened). */
    private boolean isForegroundProcess() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Feeds ActivityStackManager and posts BackAndFrontChangeEvent when the first activity starts
     * (front) or the last one stops (back).
     */
    private class StackCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStackManager.getInstance().onActivityCreated(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                isInBackground = false;
                EventBus.getDefault().post(new BackAndFrontChangeEvent(true));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ActivityStackManager.getInstance().onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount <= 0) {
                startedCount = 0;
                isInBackground = true;
                EventBus.getDefault().post(new BackAndFrontChangeEvent(false));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStackManager.getInstance().onActivityDestroyed(activity);
        }
    }
}
