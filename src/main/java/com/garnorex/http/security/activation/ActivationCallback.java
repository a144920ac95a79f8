package com.garnorex.http.security.activation;

/**
 * Outcome of a device activation: the credentials the server issued, or the reason it failed.
 */
public interface ActivationCallback {

    void onSuccess(String appId, String secretA, String secretB);

    void onError(int errorCode, String errorMessage);
}
