/*
 * Builds a device identifier from the Android ID and several Build fields, joined with "|"
 * separators. It hashes that string with SHA-256 and caches the hex digest in a static field, so
 * later calls return the cached value without reading the device again. getDeviceFingerprint
 * drives the work and calls getAndroidId, nullToEmpty, sha256Hex and toHex in turn.
 */
package com.garnorex.http.security.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 设备指纹
 *
 */
public abstract class DeviceFingerprint {


    /**
     * Holds the last computed digest; while it is null or empty, getDeviceFingerprint rebuilds it
     * from scratch. Access is not synchronized.
     */
    private static String cachedFingerprint;

    public static String getDeviceFingerprint(Context context) {
        if (!TextUtils.isEmpty(cachedFingerprint)) {
            return cachedFingerprint;
        }

        StringBuilder fingerprint = new StringBuilder();

        // A failed or missing Android ID leaves the builder empty, so the string then starts
        // directly with the first "|".
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            fingerprint.append(androidId);
        }

        fingerprint.append("|").append(nullToEmpty(Build.MODEL));
        fingerprint.append("|").append(nullToEmpty(Build.MANUFACTURER));
        fingerprint.append("|").append(Build.VERSION.SDK_INT);
        fingerprint.append("|").append(nullToEmpty(Build.VERSION.RELEASE));
        fingerprint.append("|").append(nullToEmpty(Build.BRAND));
        fingerprint.append("|").append(nullToEmpty(Build.DEVICE));
        fingerprint.append("|").append(nullToEmpty(Build.PRODUCT));
        fingerprint.append("|").append(nullToEmpty(Build.HARDWARE));
        // Nine "|" separators are always appended, so the hashed input is never empty even when
        // every field is blank.
        fingerprint.append("|");


        String[] supportedAbis = Build.SUPPORTED_ABIS;
        if (supportedAbis != null && supportedAbis.length > 0) {
            fingerprint.append(supportedAbis[0]);
        }


        // Because the input is never empty, sha256Hex here always yields 64 lowercase hex
        // characters rather than "".
        String md5 = sha256Hex(fingerprint.toString());
        cachedFingerprint = md5;
        return md5;
    }

    /**
     * Any exception from the lookup, including one caused by a null context, is turned into "". A
     * null result from the settings lookup is passed through and handled by the caller's isEmpty
     * check.
     */
    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }


    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }


    private static String sha256Hex(String data) {
        if (TextUtils.isEmpty(data)) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            return toHex(hash);
        } catch (Exception e) {
            throw new RuntimeException("SHA-256 计算失败", e);
        }
    }


    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff". A one-digit
            // result such as 10 ("a") gets a leading zero to give "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
