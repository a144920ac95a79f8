package com.garnorex.serviceimpl.zendesk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.serviceimpl.zendesk.reports.ZendeskReportLogger;
import com.garnorex.serviceinterface.ZendeskService;

import timber.log.Timber;

/**
 * Zendesk help. Stand-in level: the Zendesk messaging SDK is not served here, so opening the help
 * shows no screen; the open is reported (ZendeskReportLogger) with whether a push token is known.
 * The push token is kept for the help's notifications.
 */
@Route(path = "/zendeskservice/zendesk")
public class ZendeskServiceImpl implements ZendeskService {

    private final ZendeskReportLogger reportLogger = new ZendeskReportLogger();
    private String pushToken;

    @Override
    public void init(Context context) {
    }

    @Override
    public void openZendesk(Activity activity) {
        reportLogger.logInfoMessage("open help from " + activity.getClass().getSimpleName() + ", push token: " + (pushToken != null));
    }

    @Override
    public void updatePushNotificationToken(String token) {
        Timber.tag("ZendeskService").i("push token " + (token == null ? "none" : "updated"));
        pushToken = token;
    }
}
