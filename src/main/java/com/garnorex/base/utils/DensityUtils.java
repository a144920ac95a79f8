package com.garnorex.base.utils;

import android.content.Context;

public abstract class DensityUtils {

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Same as dp2px. */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Same as dp2px. */
    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }
}
