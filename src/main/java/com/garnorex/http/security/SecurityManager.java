/*
 * Lazily created singleton that keeps the device credentials (an app id and two secrets) plus a
 * device fingerprint and turns them into signed request headers. init builds keystore-backed
 * storage and an ActivationManager. It then either loads complete stored credentials or starts
 * activation, and the state int moves from 0 to 1 and then to 2 on success or 3 on failure. The
 * activation callbacks write the credential fields. reactivate reuses the activator built by init.
 * buildSignatureHeaders signs only in state 2 and returns an empty map in any other state.
 */
package com.garnorex.http.security;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.http.security.activation.ActivationCallback;
import com.garnorex.http.security.activation.ActivationManager;
import com.garnorex.http.security.fingerprint.DeviceFingerprint;
import com.garnorex.http.security.signature.SignatureUtils;
import com.garnorex.http.security.storage.AndroidKeystoreStorage;
import com.garnorex.http.security.storage.CredentialStorage;
import com.garnorex.http.security.util.SecureLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SecurityManager {
    private static final String TAG = "SecurityManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SecurityManager instance;

    // 0: 未初始化, 1: 初始化中, 2: 已就绪, 3: 激活失败
    private volatile int state = 0;
    /**
     * appId and both secrets are written together, either from storage in loadStoredCredentials or
     * from an activation success callback.
     */
    private String appId;
    private String secretA;
    private String secretB;
    /**
     * It can stay empty after loading; buildSignatureHeaders fills it on first use.
     */
    private String deviceFingerprint;
    private String baseUrl;
    /**
     * Holds the latest activation failure message; each init call clears it.
     */
    private String lastError;
    private Context context;
    private ActivationManager activator;
    private CredentialStorage storage;

    private SecurityManager() {}

    public static SecurityManager getInstance() {
        if (instance == null) {
            synchronized (SecurityManager.class) {
                if (instance == null) instance = new SecurityManager();
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent callers cannot both start a setup. In state 2 the callback gets
     * success at once. In state 1 the call only logs and returns, and its callback is never
     * notified. From state 0 or 3, a fresh attempt begins with new storage and a new activator.
     */
    public synchronized void init(final Context context, final String baseUrl, final SecurityCallback callback) {
        if (state == 2) {
            notifySuccess(callback);
            return;
        }
        if (state == 1) {
            SecureLog.logWtf(TAG, "初始化正在进行中");
            return;
        }

        // Set to in-progress before any work, so a second init call in the meantime is turned away
        // by the check above.
        state = 1;
        // Keeping the application context lets the singleton avoid holding on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.lastError = null;
        this.storage = new AndroidKeystoreStorage(this.context);
        this.activator = new ActivationManager(this.context, this.storage, baseUrl);

        // All three stored credentials are present, so the module is ready without running
        // activation.
        if (loadStoredCredentials()) {
            state = 2;
            SecureLog.logInfo(TAG, "使用已存储的凭证初始化成功");
            notifySuccess(callback);
            return;
        }

        SecureLog.logInfo(TAG, "未找到凭证，开始激活");
        // State stays 1 until one of these callbacks runs; success fills the credentials, and
        // failure records the message and sets state 3.
        activator.startActivation(new ActivationCallback() {
            @Override public void onSuccess(String newAppId, String newSecretA, String newSecretB) {
                appId = newAppId;
                secretA = newSecretA;
                secretB = newSecretB;
                // Activation returns no fingerprint, so it is read back from storage.
                deviceFingerprint = storage.getDeviceFingerprint();
                state = 2;
                SecureLog.logInfo(TAG, "激活成功");
                notifySuccess(callback);
            }
            @Override public void onError(int errorCode, String errorMessage) {
                lastError = errorMessage;
                state = 3;
                SecureLog.logWarning(TAG, "激活失败: " + errorCode + ", " + errorMessage);
                notifyError(callback, errorCode, errorMessage);
            }
        });
    }

    /**
     * Stricter than state alone: it also requires a non-empty app id.
     */
    public boolean isReady() {
        return state == 2 && !TextUtils.isEmpty(appId);
    }

    public int getState() {
        return state;
    }

    /**
     * Requires an earlier init, because init creates the activator; without it the callback gets
     * error code -1. It does not check or change state before starting, so state changes only when
     * a result comes back.
     */
    public void reactivate(final SecurityCallback callback) {
        if (activator == null) {
            notifyError(callback, -1, "安全模块未初始化");
            return;
        }
        SecureLog.logInfo(TAG, "开始重新激活");
        activator.restartActivation(new ActivationCallback() {
            @Override public void onSuccess(String newAppId, String newSecretA, String newSecretB) {
                appId = newAppId;
                secretA = newSecretA;
                secretB = newSecretB;
                deviceFingerprint = storage.getDeviceFingerprint();
                state = 2;
                SecureLog.logInfo(TAG, "重新激活成功");
                notifySuccess(callback);
            }
            @Override public void onError(int errorCode, String errorMessage) {
                lastError = errorMessage;
                state = 3;
                SecureLog.logWarning(TAG, "重新激活失败: " + errorCode + ", " + errorMessage);
                notifyError(callback, errorCode, errorMessage);
            }
        });
    }

    /**
     * Returns a raw Map. Outside state 2 the map is empty. If signing throws, the exception is
     * logged and the map is also empty, because the four puts come after the sign call. Otherwise
     * the map holds four headers: app id, timestamp, nonce and signature.
     */
    public Map buildSignatureHeaders(String method, String url, String query, String body) {
        Map headers = new HashMap();
        if (state != 2) {
            SecureLog.logWtf(TAG, "安全模块未初始化，无法生成签名");
            return headers;
        }
        try {
            // Unix time in whole seconds; for example, 1700000000123 ms becomes "1700000000".
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // A random UUID without its four hyphens leaves 32 hex characters.
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String urlPath = extractUrlPath(url);
            String bodyHash = SignatureUtils.sha256Hex(body);
            // Fallback chain: the in-memory value, then storage, then a fresh computation that is
            // saved. The result is cached in the field so later calls skip storage.
            String fingerprint = deviceFingerprint;
            if (TextUtils.isEmpty(fingerprint)) {
                fingerprint = storage.getDeviceFingerprint();
                if (TextUtils.isEmpty(fingerprint)) {
                    fingerprint = DeviceFingerprint.getDeviceFingerprint(context);
                    storage.saveFingerprint(fingerprint);
                }
                deviceFingerprint = fingerprint;
            }

            // 输出签名计算参与的参数（不含密钥）
            SecureLog.logDebug(TAG, "========== 签名参数 ==========");
            SecureLog.logDebug(TAG, "入参 method: " + method);
            SecureLog.logDebug(TAG, "入参 url: " + url);
            SecureLog.logDebug(TAG, "入参 query: " + query);
            SecureLog.logDebug(TAG, "入参 body: " + body);
            SecureLog.logDebug(TAG, "计算 urlPath: " + urlPath);
            SecureLog.logDebug(TAG, "计算 bodyHash: " + bodyHash);
            SecureLog.logDebug(TAG, "计算 fingerprint: " + fingerprint);
            SecureLog.logDebug(TAG, "计算 timestamp: " + timestamp);
            SecureLog.logDebug(TAG, "计算 nonce: " + nonce);

            // A null query is signed as an empty string, so a missing query and an empty one give
            // the same signature.
            String signature = SignatureUtils.sign(method, urlPath, query != null ? query : "", timestamp, nonce, fingerprint, bodyHash, secretA, secretB);
            SecureLog.logDebug(TAG, "最终 signature: " + signature);
            headers.put("X-App-Id", appId);
            headers.put("X-Timestamp", timestamp);
            headers.put("X-Nonce", nonce);
            headers.put("X-Signature", signature);
        } catch (Exception e) {
            SecureLog.logError(TAG, "生成签名 Header 失败", e);
        }
        return headers;
    }

    /**
     * Succeeds only when the app id and both secrets are all non-empty. The fingerprint is copied
     * even if it is empty, and buildSignatureHeaders fills it later.
     */
    private boolean loadStoredCredentials() {
        if (storage == null) return false;
        String storedAppId = storage.getAppId();
        String storedSecretA = storage.getSecretA();
        String storedSecretB = storage.getSecretB();
        String storedFingerprint = storage.getDeviceFingerprint();
        if (!TextUtils.isEmpty(storedAppId) && !TextUtils.isEmpty(storedSecretA) && !TextUtils.isEmpty(storedSecretB)) {
            appId = storedAppId;
            secretA = storedSecretA;
            secretB = storedSecretB;
            deviceFingerprint = storedFingerprint;
            return true;
        }
        return false;
    }

    private String extractUrlPath(String url) {
        if (TextUtils.isEmpty(url)) return "/";
        try {
            String path = url;
            int protocolEnd = path.indexOf("://");
            if (protocolEnd >= 0) {
                // The search starts after "://", so the scheme's own slashes are skipped.
                int pathStart = path.indexOf("/", protocolEnd + 3);
                if (pathStart < 0) return "/";
                path = path.substring(pathStart);
            }
            int queryStart = path.indexOf("?");
            if (queryStart >= 0) path = path.substring(0, queryStart);
            int fragmentStart = path.indexOf("#");
            if (fragmentStart >= 0) path = path.substring(0, fragmentStart);
            return path.isEmpty() ? "/" : path;
        } catch (Exception e) {
            return "/";
        }
    }

    /**
     * A null callback is ignored, both here and in notifyError.
     */
    private void notifySuccess(SecurityCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    private void notifyError(SecurityCallback callback, int code, String message) {
        if (callback != null) callback.onError(code, message);
    }

    public interface SecurityCallback {
        void onSuccess();
        void onError(int errorCode, String errorMessage);
    }
}
