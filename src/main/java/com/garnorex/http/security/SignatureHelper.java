/*
 * Static, one-time entry point for request signing. It rejects repeat calls and an empty base URL.
 * It then stores the URL, enables SignatureConfig and starts SecurityManager setup with a callback
 * that only logs. Finally it registers SignatureAutoConfig and rebuilds the shared HTTP client so
 * the interceptor gets added. The rebuild does not wait for SecurityManager to finish setup.
 */
package com.garnorex.http.security;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.base.http.HttpClientManager;
import com.garnorex.http.security.util.SecureLog;

/**
 * 签名模块集成助手
 */
public abstract class SignatureHelper {

    private static volatile boolean initialized = false;

    /**
     * 初始化签名模块
     *
     * @param context Application Context
     * @param baseUrl 后端设备激活API地址
     */
    public static synchronized void init(Context context, String baseUrl) {
        if (initialized) {
            SecureLog.logWtf("SignatureHelper","签名模块已初始化");
            return;
        }

        // This returns before the initialized flag is set, so a later call with a valid URL can
        // still proceed.
        if (TextUtils.isEmpty(baseUrl)) {
            SecureLog.logWarning("SignatureHelper","baseUrl 不能为空");
            return;
        }

        SignatureConfig config = SignatureConfig.getInstance();
        config.setBaseUrl(baseUrl);
        // This must come before rebuildClient, because SignatureAutoConfig.configure adds the
        // interceptor only when the config is enabled.
        config.enable();

        SecurityManager.getInstance().init(context, baseUrl, new SecurityManager.SecurityCallback() {
            @Override
            public void onSuccess() {
                SecureLog.logInfo("SignatureHelper","SecurityManager 初始化成功");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                SecureLog.logWarning("SignatureHelper","SecurityManager 初始化失败: " + errorCode + ", " + errorMessage);
            }
        });

        HttpClientManager.registerClientConfig(SignatureAutoConfig.getInstance());
        // Rebuilding makes the new config take effect on the client. Without it, a client built
        // earlier would keep running without the interceptor.
        HttpClientManager.rebuildClient();
        // Set last, so only a call that reaches this point blocks later calls.
        initialized = true;
        SecureLog.logInfo("SignatureHelper","签名模块初始化完成，已自动注册签名拦截器");
    }
}
