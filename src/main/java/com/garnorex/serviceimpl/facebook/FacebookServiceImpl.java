package com.garnorex.serviceimpl.facebook;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.FacebookSdk;
import com.garnorex.serviceinterface.FacebookService;

import timber.log.Timber;

@Route(path = "/FacebookService/facebook")
public class FacebookServiceImpl implements FacebookService {

    private Context context;

    @Override
    public void init(Context context) {
        // Kept for the initialization call below. If init has not run first, that call receives a
        // null context.
        this.context = context;
        Timber.tag("FacebookServiceImpl").d("FacebookService init");
    }

    @Override
    public void setAdDataSharingEnabled(boolean enabled) {
        Timber.tag("FacebookServiceImpl").d("setAdDataSharingEnabled: %s", enabled);
        try {
            FacebookSdk.setAutoLogAppEventsEnabled(enabled);

            FacebookSdk.setAdvertiserIDCollectionEnabled(enabled);

            // Initialize the SDK when sharing is enabled and it is not yet initialized
            if (enabled && !FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(context);
            }
        } catch (Exception e) {
            Timber.tag("FacebookServiceImpl").e(e, "setAdDataSharingEnabled error");
        }
    }
}
