/*
 * Two calls: open the help from an activity, and hand over a push-notification token.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: Zendesk help centre
 */
public interface ZendeskService extends IProvider {
    void openZendesk(Activity activity);

    void updatePushNotificationToken(String token);
}
