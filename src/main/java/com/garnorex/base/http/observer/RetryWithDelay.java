/*
 * Serves as the function for retryWhen: each error from the source becomes a timer that
 * resubscribes after delayMillis, until the count passes maxRetries and the error is passed on.
 */
package com.garnorex.base.http.observer;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Retries a failed stream up to maxRetries times, delayMillis apart.
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * The count lives in the instance and is never reset; with maxRetries 3, errors one to three
     * are retried and the fourth fails the stream.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> ++retryCount <= maxRetries
                ? Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                : Observable.error(error));
    }
}
