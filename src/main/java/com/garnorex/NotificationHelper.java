/*
 * Builds a Notification.Builder bound to the given context and channel ID, using the constructor
 * that needs API 26 or later.
 */
package com.garnorex;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationHelper {
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
