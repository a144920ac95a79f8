/*
 * Static helpers for MD5 hex strings, screen size, dp-to-pixel conversion, URL hosts, day/night
 * theme state and WebView script calls with a timeout. The theme methods share two preferences:
 * "aidot_theme" holds an AppCompatDelegate night mode, and "aidot_theme_follow_system" is a flag
 * that defaults to true. Both are read and written through SharePreferenceUtils on
 * AppContextHolder.c()'s application context. getAppThemeMode resolves them against the system
 * uiMode, and initAppUiMode and isDarkMode build on it. setThemeMode stores a mode but leaves the
 * flag alone, so the stored mode wins only after setFollowSystemTheme(false).
 */
package com.garnorex.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AppUtils {
    public static boolean themeInitialized;

    /**
     * Returns the lowercase 32-digit hex MD5 of psd's UTF-8 bytes, or null if the algorithm or
     * encoding is unavailable.
     */
    public static String md5String(String psd) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] bytes = psd.getBytes("UTF-8");
            byte[] mdbytes = md.digest(bytes);
            StringBuilder sb = new StringBuilder(mdbytes.length * 2);
            for (byte mdbyte : mdbytes) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and then "ff",
                // not a negative number.
                int temp = mdbyte & 0xFF;
                // Pads values below 16 so each byte gives exactly two digits; 10 becomes "0a", not
                // "a".
                if (temp < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(temp));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the window service is missing, the untouched DisplayMetrics is returned and the width is
     * 0; the same holds for the height below.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 10dp at density 2.75 gives 27.5 +
     * 0.5, which is 28px. If reading resources fails, it returns dp truncated, as if the density
     * were 1.
     */
    public static int dpToPx(Context mContext, float dp) {
        try {
            final float scale = mContext.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            return (int) dp;
        }
    }
    /**
     * Applies the mode at once and stores it under "aidot_theme", where getAppThemeMode reads it
     * back.
     */
    public static void setThemeMode(int themeMode, String source){
        AppCompatDelegate.setDefaultNightMode(themeMode);
        SharePreferenceUtils.setPrefInt(AppContextHolder.c().getApplicationContext(), "aidot_theme", themeMode);
    }
    public static void initAppUiMode() {
        AppCompatDelegate.setDefaultNightMode(getAppThemeMode("initAppUiMode"));
    }
    /**
     * Takes the current system night setting and stores it as a fixed mode; the follow-system flag
     * is not changed.
     */
    public static void setFollowSystemUiMode(){
        // Only UI_MODE_NIGHT_YES maps to night; undefined or no maps to MODE_NIGHT_NO.
        int modeNight = AppContextHolder.c().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int themeMode;
        if(modeNight == Configuration.UI_MODE_NIGHT_YES){
            themeMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            themeMode = AppCompatDelegate.MODE_NIGHT_NO;
        }
        setThemeMode(themeMode, "setAppUiModeFollowSystem");
    }

    /**
     * Defaults to true when nothing is stored, so the system setting is used until the flag is
     * written.
     */
    public static boolean isFollowSystemTheme(){
        boolean isFollowSystem = SharePreferenceUtils.getPrefBoolean(AppContextHolder.c().getApplicationContext(), "aidot_theme_follow_system", true);
        return isFollowSystem;
    }

    public static void setFollowSystemTheme(boolean isFollowSystem){
        SharePreferenceUtils.setPrefBoolean(AppContextHolder.c().getApplicationContext(), "aidot_theme_follow_system", isFollowSystem);
    }

    /**
     * The -1 check equals MODE_NIGHT_FOLLOW_SYSTEM, so storing that mode acts like storing
     * nothing. With the flag true, a stored MODE_NIGHT_YES still yields MODE_NIGHT_NO when the
     * system is light.
     */
    public static int getAppThemeMode(String source){
        boolean isFollowSystem = isFollowSystemTheme();
        int aidotTheme = SharePreferenceUtils.getPrefInt(AppContextHolder.c().getApplicationContext(), "aidot_theme", -1);
        int appTheme;
        if (aidotTheme == -1 || isFollowSystem) {
            int modeNight = AppContextHolder.c().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            appTheme = (modeNight == Configuration.UI_MODE_NIGHT_YES) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            appTheme = aidotTheme;
        }
        return appTheme;
    }

    /**
     * Returns the parsed Uri's host, or an empty string if parsing throws (for example on null
     * input).
     */
    public static String getUrlHost(String urlStr){
        try{
            Uri uri = Uri.parse(urlStr);
            if(uri != null){
                String host = uri.getHost();
                return host;
            } else {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True only for MODE_NIGHT_YES; a stored mode such as MODE_NIGHT_AUTO_BATTERY counts as light.
     */
    public static boolean isDarkMode() {
        int appTheme = getAppThemeMode("isDarkMode");
        if (appTheme == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        } else {
            return false;
        }
    }
    // Reports "timeout" to the callback if the script is not dispatched within one second.
    public static void evaluateJavascriptWithTimeout(WebView webView, String js, ValueCallback<String> callback) {
        // With a null webView nothing is posted and callback is never called.
        if (webView != null) {
            // Holds the timeout runnable so that the posted lambda can cancel it by identity with
            // removeCallbacks.
            final Runnable[] evaluateJavascriptRunnable = new Runnable[1];
            evaluateJavascriptRunnable[0] = new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue("timeout");
                }
            };
            // Both runnables go on the view's queue. When this one runs first, it removes the
            // pending timeout and then evaluates js, passing the script result to callback.
            webView.post(() -> {
                webView.removeCallbacks(evaluateJavascriptRunnable[0]);
                webView.evaluateJavascript(js, callback);
            });
            webView.postDelayed(evaluateJavascriptRunnable[0], 1000);
        }
    }

    /** Runs js in the page: the main screen's web view, beneath the activity that asks (a debug or chat screen). */
    public static void evaluateJavascriptWithTimeout(android.app.Activity activity, String js, ValueCallback<String> callback) {
        // Uses whatever web view ActivityStackManager returns; if that is null, callback never
        // fires.
        evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getMainWebView(), js, callback);
    }
}
