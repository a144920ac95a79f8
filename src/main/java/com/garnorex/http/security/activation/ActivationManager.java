/*
 * Both public entry points run the same private activate step, which builds the JSON body, posts
 * it and checks the reply. Storage is written only after a reply that passes every check. It is
 * written before the callback runs, so code that reads storage inside onSuccess already sees the
 * new credentials.
 */
package com.garnorex.http.security.activation;

import android.content.Context;

import com.garnorex.base.http.HttpClientManager;
import com.garnorex.http.security.fingerprint.DeviceFingerprint;
import com.garnorex.http.security.storage.CredentialStorage;
import com.garnorex.http.security.util.SecureLog;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Activates this device with the backend: sends the device fingerprint to
 * baseUrl/security/activate (or, with the current appId, to /security/reactivate), saves the
 * fingerprint and the issued appId/secretA/secretB to the storage and reports them. The request
 * runs on the shared client's threads; the callback is called there.
 */
public class ActivationManager {
    private static final String TAG = "ActivationManager";

    private final Context context;
    private final CredentialStorage storage;
    /**
     * Joined to the path as plain text; the path's leading slash is the only separator added.
     */
    private final String baseUrl;

    public ActivationManager(Context context, CredentialStorage storage, String baseUrl) {
        this.context = context;
        this.storage = storage;
        this.baseUrl = baseUrl;
    }

    public void startActivation(ActivationCallback callback) {
        // A null appId keeps the body to the fingerprint alone.
        activate("/security/activate", null, callback);
    }

    /** Asks for new credentials for the current appId (after the server refused a signature). */
    public void restartActivation(ActivationCallback callback) {
        // If storage holds no appId, the body is the same as for a first activation; only the path
        // differs.
        activate("/security/reactivate", storage.getAppId(), callback);
    }

    private void activate(String path, String appId, final ActivationCallback callback) {
        // Computed once and held final, so the fingerprint saved on success is exactly the one
        // that was sent.
        final String fingerprint = DeviceFingerprint.getDeviceFingerprint(context);
        String body;
        try {
            JSONObject json = new JSONObject().put("fingerprint", fingerprint);
            if (appId != null) {
                json.put("appId", appId);
            }
            body = json.toString();
        } catch (Exception e) {
            // -1 marks a failure that has no HTTP status.
            callback.onError(-1, e.getMessage());
            return;
        }
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        HttpClientManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SecureLog.logWarning(TAG, "激活请求失败: " + e.getMessage());
                // A network failure has no response, so -1 again stands in place of a status code.
                callback.onError(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                // try-with-resources closes the body. A missing body becomes "", which JSONObject
                // rejects, so that case lands in the catch and reports the HTTP status.
                try (ResponseBody responseBody = response.body()) {
                    json = new JSONObject(responseBody == null ? "" : responseBody.string());
                } catch (Exception e) {
                    callback.onError(response.code(), e.getMessage());
                    return;
                }
                // When "code" is absent, the HTTP status is used, so a 200 reply without "code"
                // gives 200 and counts as a failure, since only 0 succeeds.
                int code = json.optInt("code", response.code());
                JSONObject data = json.optJSONObject("data");
                String newAppId = data == null ? "" : data.optString("appId");
                String secretA = data == null ? "" : data.optString("secretA");
                String secretB = data == null ? "" : data.optString("secretB");
                // All three values must be non-empty. For example, code 0 with no "data" yields
                // three empty strings and ends in onError(0, message).
                if (code != 0 || newAppId.isEmpty() || secretA.isEmpty() || secretB.isEmpty()) {
                    callback.onError(code, json.optString("message"));
                    return;
                }
                // Saved before the callback, and only on full success, so a failed attempt leaves
                // the stored credentials as they were.
                storage.saveFingerprint(fingerprint);
                storage.saveCredentials(newAppId, secretA, secretB);
                callback.onSuccess(newAppId, secretA, secretB);
            }
        });
    }
}
