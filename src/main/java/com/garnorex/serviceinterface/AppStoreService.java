/*
 * Declares an ARouter provider that handles app store actions by action name.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface AppStoreService extends IProvider {

    /**
     * Evaluates to AppStore.openUserReviews, an action string that callers can pass to handleData.
     */
    String ACTION_OPEN_USER_REVIEWS = "AppStore" + "." + "openUserReviews";

    void handleData(Activity activity, String action, String CallID, String data);
}
