/*
 * Shows short toasts through the application context and drops any request made within 1500 ms of
 * the last toast actually shown. Both show methods share one static timestamp and behave the same.
 */
package com.garnorex.base.utils;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtils2 {
    private static long lastToastTime = 0;

    public static boolean isRapidRepeat() {
        final int interval = 1500;
        long current = System.currentTimeMillis();
        if (current - lastToastTime < interval) {
            return true;
        }
        // The timestamp moves only when a toast is let through. Calls at 0, 1000 and 1600 ms
        // therefore show at 0 and 1600.
        lastToastTime = current;
        return false;
    }

    public static void showToast(Context context, String msg) {
        if (isRapidRepeat()) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastOnce(Context context, String msg) {
        if (isRapidRepeat()) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
