package com.garnorex.smartcamera.listener;

/**
 * Reports that a camera request succeeded, or its error text.
 */
public interface ResultCallback {
    void onSuccess();

    void onFail(String error);
}
