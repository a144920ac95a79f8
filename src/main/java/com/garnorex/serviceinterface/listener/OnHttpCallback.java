package com.garnorex.serviceinterface.listener;

import timber.log.Timber;

/**
 * Result of an HTTP request: onResult with the parsed data, or onFail with a code and message.
 */
public abstract class OnHttpCallback<T> {

    public abstract void onResult(T data);

    public void onFail(int code, String msg) {
        Timber.tag("OnHttpCallback").w("request failed, code:%d, msg:%s", code, msg);
    }
}
