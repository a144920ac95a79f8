package com.garnorex.base.http;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttpClient the app's requests share. Registered configs (each once) are applied, in
 * the order registered, each time the client is built; rebuildClient makes a newly registered one
 * take effect.
 */
public class HttpClientManager {

    private static final Set<OkHttpClientConfig> CONFIGS = new CopyOnWriteArraySet<>();
    private static volatile OkHttpClient client;

    private HttpClientManager() {
    }

    public static void registerClientConfig(OkHttpClientConfig config) {
        CONFIGS.add(config);
    }

    public static synchronized void rebuildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        for (OkHttpClientConfig config : CONFIGS) {
            config.configure(builder);
        }
        client = builder.build();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            rebuildClient();
        }
        return client;
    }
}
