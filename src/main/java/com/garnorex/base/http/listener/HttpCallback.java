package com.garnorex.base.http.listener;

/**
 * Result of an asynchronous request.
 */
public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFail(String errMsg);
}
