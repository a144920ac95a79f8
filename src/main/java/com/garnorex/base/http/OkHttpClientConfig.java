package com.garnorex.base.http;

import okhttp3.OkHttpClient;

/**
 * A part that adds its settings (e.g. interceptors) to the app's shared client each time
 * HttpClientManager builds it.
 */
public interface OkHttpClientConfig {

    void configure(OkHttpClient.Builder client);
}
