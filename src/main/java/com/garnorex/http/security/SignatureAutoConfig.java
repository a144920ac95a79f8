/*
 * Lazily created singleton that plugs one shared SignatureInterceptor into OkHttp client builders.
 * configure adds the interceptor only when SignatureConfig is enabled at the moment the client is
 * built. Enabling signing afterwards has no effect on a builder that was already configured, so
 * the client must be rebuilt.
 */
package com.garnorex.http.security;

import com.garnorex.base.http.OkHttpClientConfig;
import com.garnorex.http.security.signature.SignatureInterceptor;
import com.garnorex.http.security.util.SecureLog;

import okhttp3.OkHttpClient;

public class SignatureAutoConfig implements OkHttpClientConfig {

    private static volatile SignatureAutoConfig instance;
    private volatile SignatureInterceptor signatureInterceptor;

    private SignatureAutoConfig() {
        this.signatureInterceptor = new SignatureInterceptor();
    }

    public static SignatureAutoConfig getInstance() {
        if (instance == null) {
            synchronized (SignatureAutoConfig.class) {
                if (instance == null) {
                    instance = new SignatureAutoConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public void configure(OkHttpClient.Builder client) {
        // Checked on each configure call, which is why SignatureHelper enables the config before
        // rebuilding the client.
        if (signatureInterceptor != null && SignatureConfig.getInstance().isEnabled()) {
            client.addInterceptor(signatureInterceptor);
            SecureLog.logInfo("SignatureAutoConfig", "3 OkHttpClient add signatureInterceptor");
        } else {
            SecureLog.logWtf("SignatureAutoConfig","签名功能未启用，跳过添加拦截器");
        }
    }
}
