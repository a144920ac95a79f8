package com.garnorex.base.application;

import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric's hook (a class named Test + the application class, in its package): runs before the app's
 * own onCreate, in tests and in the README's start alike.
 * - ARouter finds its route tables by scanning the APK's dex files, which a JVM has none of; its own
 *   router-map cache (used when the app version is unchanged) is filled from the class path instead.
 * - The manifest's content providers are created first, as Android does at process start (Robolectric
 *   creates them only on first use): FirebaseInitProvider starts Firebase.
 */
public class TestAppContextHolder extends AppContextHolder {

    @Override
    public void onCreate() {
        seedRouterMap(this);
        startProviders(this);
        super.onCreate();
    }

    @SuppressWarnings("unchecked")
    static void startProviders(Context context) {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (int i = 0; providers != null && i < providers.length; i++) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(providers[i].name)).create(providers[i]);
            }
        } catch (Exception e) {
            throw new IllegalStateException("content providers", e);
        }
    }

    static void seedRouterMap(Context context) {
        Set<String> routes = new HashSet<>();
        try {
            Enumeration<URL> dirs = context.getClassLoader().getResources("com/alibaba/android/arouter/routes");
            while (dirs.hasMoreElements()) {
                File dir = new File(dirs.nextElement().toURI());
                String[] names = dir.list();
                for (int i = 0; names != null && i < names.length; i++) {
                    if (names[i].endsWith(".class")) {
                        routes.add("com.alibaba.android.arouter.routes." + names[i].substring(0, names[i].length() - 6));
                    }
                }
            }
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SharedPreferences sp = context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
            sp.edit().putStringSet("ROUTER_MAP", routes)
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException("ARouter route tables", e);
        }
    }
}
