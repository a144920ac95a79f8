/*
 * Callback that signals success or failure and carries no result data.
 */
package com.garnorex.base.utils;

public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
