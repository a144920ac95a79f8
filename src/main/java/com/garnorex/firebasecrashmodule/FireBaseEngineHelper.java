/*
 * Registered under an ARouter path as the crash-report service, it keeps Firebase Crashlytics and
 * Analytics handles in static fields. initSdk initializes FirebaseApp, fetches both handles on its
 * first successful pass, turns on crash collection and then tags the user. updateUserInfo
 * refreshes those tags only after initSdk has filled the handles. Before that it calls init, which
 * only writes a log line. Any exception inside initSdk is caught and logged, so a failed setup
 * leaves the handles as they were.
 */
package com.garnorex.firebasecrashmodule;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.application.BaseApplication;
import com.garnorex.serviceinterface.LdsCrashEngineReportService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import timber.log.Timber;

/**
 * 对外的方法实现
 */
@Route(path = "/firebase/crashreport/firebase")
public class FireBaseEngineHelper implements LdsCrashEngineReportService {

    /**
     * Static, so every instance of the helper shares one pair of handles; both stay null until
     * initSdk gets them.
     */
    private static FirebaseCrashlytics crashlytics;
    private static FirebaseAnalytics analytics;
    /**
     * Needs both static handles to be non-null. The topic id is used three times: as the
     * Crashlytics user id, as the "userName" custom key and as the Analytics user id. WEB_VERSION
     * falls back to an empty string when the preference is absent.
     */
    private static void setUserInfo() {
        crashlytics.setUserId(BaseApplication.getInstance().getTopicId());
        crashlytics.setCustomKey("WEB_VERSION", SharePreferenceUtils.getPrefString(BaseApplication.getInstance(), "WEB_VERSION", ""));
        crashlytics.setCustomKey("AndroidFingerPrinter", Build.FINGERPRINT);
        crashlytics.setCustomKey("userName", BaseApplication.getInstance().getTopicId());
        analytics.setUserId(BaseApplication.getInstance().getTopicId());
    }

    @Override
    public void init(Context context) {
        Timber.tag("BCDE").i("firebase init");
    }

    @Override
    public void injectWebView(WebView webView) {

    }

    @Override
    public void initSdk(AppContextHolder base, String appId) {
        try {
            FirebaseApp.initializeApp(base);

            // The null check means the handles are fetched only once; later initSdk calls reuse
            // them but still re-enable collection and reapply the user info.
            if (crashlytics == null) {
                crashlytics = FirebaseCrashlytics.getInstance();
                analytics = FirebaseAnalytics.getInstance(base);
            }
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            setUserInfo();
            Timber.tag("FireBaseEngineHelper").i("initsdk success");
        } catch (Exception e) {
            e.printStackTrace();
            Timber.tag("FireBaseEngineHelper").i("initsdk fail:"+e.getMessage());
        }
    }

    @Override
    public void updateUserInfo() {
        // Calling setUserInfo while the handles are null would throw a NullPointerException.
        // Instead, init runs, which only logs, and the method returns without setting any user
        // info.
        if(crashlytics == null) {
            init(BaseApplication.getInstance());
            return;
        }
        setUserInfo();
    }
}
