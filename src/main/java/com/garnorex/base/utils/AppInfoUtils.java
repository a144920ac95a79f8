package com.garnorex.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.core.content.ContextCompat;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * App, device and file helpers used by the main screen and the feature modules.
 */
public abstract class AppInfoUtils {

    private static final String TAG = "AppInfoUtils";
    private static final String PUSH_EXTRA = "push_data";

    /** The app's PackageInfo, read once; release() drops it. */
    private static volatile PackageInfo packageInfo;

    // ---------- app ----------

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** Same as getVersionName. */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The version put in the App-Version part of the user agent; same as getVersionName. */
    public static String getUserAgentAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The app's version as the page knows it (not the OS version); same as getVersionName. */
    public static String getAndroidVersion(Context context) {
        return getVersionName(context);
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }

    /** The Chrome version in a WebView user agent ("Chrome/120.0.6099.43"), or "". */
    public static String getWebViewVersion(String userAgent) {
        if (userAgent == null) {
            return "";
        }
        Matcher m = Pattern.compile("Chrome/([0-9.]+)").matcher(userAgent);
        return m.find() ? m.group(1) : "";
    }

    /**
     * "1.2.3" as a number that orders like the version: each of the first four parts takes three
     * digits, so "1.2" and "1.2.0" are equal. Throws NumberFormatException on a non-numeric part.
     */
    public static long versionToLong(String version) {
        String[] parts = version.trim().split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
            value = value * 1000 + part;
        }
        return value;
    }

    /** The higher of two versions; an empty or unreadable one loses. */
    public static String compareVersion(String version1, String version2) {
        if (TextUtils.isEmpty(version1)) {
            return version2 == null ? "" : version2;
        }
        if (TextUtils.isEmpty(version2)) {
            return version1;
        }
        long v1;
        long v2;
        try {
            v1 = versionToLong(version1);
        } catch (Exception e) {
            return version2;
        }
        try {
            v2 = versionToLong(version2);
        } catch (Exception e) {
            return version1;
        }
        return v1 >= v2 ? version1 : version2;
    }

    /** Drops what this class keeps (the PackageInfo); it is read again on the next use. */
    public static void release() {
        packageInfo = null;
    }

    // ---------- settings pages, url ----------

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The app's own settings page, where the user can grant permissions. */
    public static void goToSettingPermissionPage(Context context) {
        openAppSettings(context, context.getPackageName());
    }

    /** The address of the users' community group, from the setting "joinGroupUrl". */
    public static String getJoinGroupUrl(Context context) {
        return SharePreferenceUtils.getPrefString(context, "joinGroupUrl", "");
    }

    // ---------- device state ----------

    /** 0 no network, 1 Wi-Fi, 2 mobile, 3 other (ethernet, VPN). */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        if (caps == null) {
            return 0;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 2;
        }
        return 3;
    }

    /** The SSID of the connected Wi-Fi without quotes, or "" when unknown. */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Same as getWifiSsid. */
    public static String getCurrentSsid(Context context) {
        return getWifiSsid(context);
    }

    /** The system screen brightness, 0..255. */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /** True when a location provider (GPS or network) is switched on. */
    public static boolean checkPermission(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAndroid12OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** True when an su binary is found or the system was signed with test keys. */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // ---------- storage ----------

    /** True when the shared (external) storage is mounted. */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when files may be written to shared storage (no permission needed from Android 10). */
    public static boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(AppContextHolder.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when a picture can be saved to the gallery: storage mounted and writable. */
    public static boolean canSavePicture() {
        return hasSdCard() && hasStoragePermission();
    }

    // ---------- push ----------

    /** The push payload a notification put in the launch intent, or null. */
    public static String getPushMessage(Context context, Intent intent) {
        return intent != null ? intent.getStringExtra(PUSH_EXTRA) : null;
    }

    /** Removes the push payload from the activity's intent, so it is handled once. */
    public static void clearPushMessage(Context context) {
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            ((Activity) context).getIntent().removeExtra(PUSH_EXTRA);
        }
    }

    // ---------- cookies ----------

    /** Sets the cookies ("a=1; b=2") for the url's site. */
    public static void syncCookie(Context context, String url, String cookie) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookie)) {
            return;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String item : cookie.split(";")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    cookieManager.setCookie(url, item.trim());
                }
            }
            cookieManager.flush();
        } catch (Exception e) {
            Timber.tag(TAG).w("syncCookie failed: " + e.getMessage());
        }
    }

    // ---------- time ----------

    /** The current local time, e.g. "2024-03-05 14:02:07.123". */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Same as getTimestamp. */
    public static String currentTime() {
        return getTimestamp();
    }

    /** Same as getTimestamp. */
    public static String getCurrentTime() {
        return getTimestamp();
    }

    // ---------- files ----------

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(String path) {
        deleteRecursive(new File(path));
    }

    /** Same as delete. */
    public static void deleteFile(String path) {
        delete(path);
    }

    /** Unzips zipPath into destDir; throws IllegalStateException when that fails. */
    public static void unzip(String zipPath, String destDir) {
        try {
            FileUtils.unzip(new File(zipPath), destDir, true);
        } catch (IOException e) {
            throw new IllegalStateException("unzip " + zipPath + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Copies a file, creating the target's folders; with deleteSource the source is removed after
     * a good copy. Returns false when the copy failed.
     */
    public static boolean copyFile(Context context, String sourcePath, String targetPath, boolean deleteSource) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        if (!source.isFile()) {
            Timber.tag(TAG).w("copyFile: no source " + sourcePath);
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Timber.tag(TAG).w("copyFile failed: " + e.getMessage());
            return false;
        }
        if (deleteSource) {
            source.delete();
        }
        return true;
    }

    /** Writes the bitmap as PNG to path; returns false when that fails. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Timber.tag(TAG).w("saveBitmap failed: " + e.getMessage());
            return false;
        }
    }

    /** Same as saveBitmap(Bitmap, String). */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    /** Saves the bitmap in the app's pictures folder as IMG_<time>.png; returns its path or null. */
    public static String saveBitmap(Bitmap bitmap) {
        Context context = AppContextHolder.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        String path = new File(dir, "IMG_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        return saveBitmap(bitmap, path) ? path : null;
    }

    /** The file's MD5 as lowercase hex, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return HexUtils.toHex(digest.digest()).toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /** Bytes as hex separated by spaces, e.g. "02 01 06". */
    public static String formatBytes(byte[] bytes) {
        return HexUtils.toHexWithSeparator(bytes, " ");
    }

    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            Timber.tag(TAG).w("cannot delete " + file);
        }
    }

    private static PackageInfo packageInfo(Context context) {
        PackageInfo info = packageInfo;
        if (info == null) {
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                packageInfo = info;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info;
    }
}
