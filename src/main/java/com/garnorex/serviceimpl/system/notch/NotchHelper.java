package com.garnorex.serviceimpl.system.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The height of the display cutout at the top of an activity's window (0 without one).
 */
public class NotchHelper {

    public static int getNotchHeight(Context context) {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            return cutout != null ? cutout.getSafeInsetTop() : 0;
        }
        return 0;
    }
}
