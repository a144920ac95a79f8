package com.garnorex.serviceimpl.http.requests;

import com.trello.rxlifecycle3.LifecycleProvider;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.Request;

/**
 * POSTs JSON to url, with the headers of path: body, or params when no body is set ("{}" when
 * neither). With retry on, a network failure (no answer at all) is tried again up to MAX_RETRIES
 * times; an HTTP error status is not retried. Delivers the body text.
 */
public class JsonRetryRequest extends TaggedRequest {

    private static final int MAX_RETRIES = 2;

    public JsonRetryRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }

    public Disposable subscribe(Consumer<Object> onNext, Consumer<Throwable> onError, boolean retry) {
        return subscribeRetry(onNext, onError, retry, null);
    }

    /** deliverOn: where the result is delivered; the main thread when null. */
    public Disposable subscribeRetry(Consumer<Object> onNext, Consumer<Throwable> onError, boolean retry,
                                     Scheduler deliverOn) {
        Observable<Object> stream = Observable.fromCallable(this::fetch);
        if (retry) {
            stream = stream.retry(MAX_RETRIES, e -> e instanceof IOException);
        }
        return run(stream, onNext, onError, deliverOn);
    }

    @Override
    protected Object fetch() throws Exception {
        return fetchText();
    }

    @Override
    protected Request buildRequest() throws Exception {
        return newBuilder(url).post(jsonBody(body != null ? body : params)).build();
    }
}
