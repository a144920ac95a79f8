/*
 * Builds a new Retrofit service on each create call, reading the "httpServer" preference at that
 * moment, so a changed server address applies only to services created afterwards. All services
 * share the OkHttpClient from HttpClientManager and can return RxJava 2 types.
 */
package com.garnorex.base.http;

import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Makes the app's Retrofit services: relative paths go to the cloud server (pref httpServer), over
 * the shared client of HttpClientManager.
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public <T> T create(Class<T> service) {
        String baseUrl = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        // With no server set, the loopback address still gives Retrofit a valid base URL.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://127.0.0.1/";
        } else if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClientManager.getClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
