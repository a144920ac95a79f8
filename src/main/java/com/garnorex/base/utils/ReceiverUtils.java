/*
 * Registers a broadcast receiver. The flags are passed only on TIRAMISU (API 33) and later; below
 * that the two-argument call is used and the flags are ignored.
 */
package com.garnorex.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public abstract class ReceiverUtils {
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, flags);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            context.registerReceiver(receiver, filter);
        }
    }
}
