package com.garnorex.serviceinterface.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Language and text helpers. The app's language is the pref "language" (a tag such as "en-US");
 * when it is empty the system language applies.
 */
public class PubUtils {

    /** A string resource in the app's language. */
    public static String getString(Context context, int resId) {
        Locale locale = appLocale(context);
        if (locale == null) {
            return context.getString(resId);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(resId);
    }

    /** Switches the context's resources to the app's language (widgets, fragments outside the main screen). */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context) {
        Locale locale = appLocale(context);
        if (locale == null) {
            return;
        }
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The phone's language, whatever the app's language is. */
    public static Locale getCurrentSystemLocal() {
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    /** A day as a short month date, e.g. "Mar 05, 2024". */
    public static String getDateForMMMTime(long timeMillis) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    private static Locale appLocale(Context context) {
        String language = SharePreferenceUtils.getPrefString(context, "language", "");
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
