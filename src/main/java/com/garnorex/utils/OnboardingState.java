/*
 * Tracks two onboarding flags per user in shared preferences: the time of first use and whether a
 * second prompt was shown. Each key is "first_" or "second_", then the user name, an underscore,
 * then prefix followed by suffix. The user name comes from Constans.userName, or from the stored
 * "username" preference (default empty) when that is empty. markFirstTime must run before
 * hasFirstTime can report a recorded first use.
 */
package com.garnorex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.serviceinterface.Constans;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

public class OnboardingState {
    private Context context;
    private String suffix;
    private String prefix;

    /**
     * suf and pre only shape the preference keys, so reads only see earlier writes made with the
     * same pair.
     */
    public OnboardingState(Context con, String suf, String pre) {
        this.context = con;
        this.suffix = suf;
        this.prefix = pre;

    }

    public Context getContext() {
        return context;
    }

    public boolean hasFirstTime() {
        String userName = !TextUtils.isEmpty(Constans.userName) ? Constans.userName : SharePreferenceUtils.getPrefString(getContext(), "username", "");
        String key = "first_" + userName + "_" + prefix + suffix;
        long firstStartTime = SharePreferenceUtils.getPrefLong(getContext(), key, 0L);
        // Any positive stored time counts; the default of 0 means the first use was never marked.
        return firstStartTime > 0;
    }

    public boolean isSecondShown() {
        String userName = !TextUtils.isEmpty(Constans.userName) ? Constans.userName : SharePreferenceUtils.getPrefString(getContext(), "username", "");
        String key = "second_" + userName + "_" + prefix + suffix;
        return SharePreferenceUtils.getPrefBoolean(getContext(), key, false);
    }

    public void markSecondShown() {
        String userName = !TextUtils.isEmpty(Constans.userName) ? Constans.userName : SharePreferenceUtils.getPrefString(getContext(), "username", "");
        SharePreferenceUtils.setPrefBoolean(getContext(), "second_" + userName + "_" + prefix + suffix, true);
    }

    public void markFirstTime() {
        String userName = !TextUtils.isEmpty(Constans.userName) ? Constans.userName : SharePreferenceUtils.getPrefString(getContext(), "username", "");
        // Stores the current wall-clock time in milliseconds; calling it again restarts the 30-day
        // window.
        SharePreferenceUtils.setPreLong(getContext(), "first_" + userName + "_" + prefix + suffix, System.currentTimeMillis());
    }

    /**
     * Returns true once more than 2,592,000,000 ms have passed since markFirstTime. With nothing
     * stored the time is 0, so this also returns true.
     */
    public boolean isFirstExpired() {
        String userName = !TextUtils.isEmpty(Constans.userName) ? Constans.userName : SharePreferenceUtils.getPrefString(getContext(), "username", "");
        long sh_save_last_time_long = SharePreferenceUtils.getPrefLong(getContext(), "first_" + userName + "_" + prefix + suffix, 0L);
        long nowTimeLong = System.currentTimeMillis();
        // 30 days in milliseconds
        if (nowTimeLong - sh_save_last_time_long > 60L * 60 * 24 * 30 * 1000) {
            return true;
        }
        return false;
    }
}
