package com.garnorex.base.http.observer;

import com.garnorex.base.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Observer of one request: the result goes to onSuccess, any failure to onError(ApiException)
 * (other throwables are wrapped with code -1000). onStart is told when the request is subscribed.
 * The tag names the request in the log.
 */
public abstract class HttpCallbackObserver<T> implements Observer<T> {

    private String tag = "";

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        ApiException error = e instanceof ApiException ? (ApiException) e : new ApiException(e, -1000);
        Timber.tag("HttpCallbackObserver").w(tag + " failed: " + error);
        onError(error);
    }

    @Override
    public void onComplete() {
    }

    /** Called when the request starts; nothing by default. */
    protected void onStart(Disposable d) {
    }

    protected abstract void onSuccess(T data);

    protected abstract void onError(ApiException e);
}
