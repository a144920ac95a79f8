package com.garnorex.serviceimpl.http.requests;

import com.garnorex.base.http.observer.RequestScheduler;
import com.trello.rxlifecycle3.LifecycleProvider;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A form POST (as FormRequest) whose result can be delivered on a given Scheduler, or that is sent
 * after a delay.
 */
public class ScheduledRequest extends FormRequest {

    public ScheduledRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }

    /** deliverOn: where the result is delivered; the main thread when null. */
    public Disposable subscribe(Consumer<Object> onNext, Consumer<Throwable> onError, Scheduler deliverOn) {
        return run(Observable.fromCallable(this::fetch), onNext, onError, deliverOn);
    }

    /** Sends the request delaySeconds after the call; the result is delivered on the main thread. */
    public Disposable subscribeDelayed(Consumer<Object> onNext, Consumer<Throwable> onError, long delaySeconds) {
        // The delay runs on Rx's own timer: delaying on the worker pool lets the timer's disposal
        // interrupt the worker that already runs the request ("interrupted").
        Observable<Object> stream = Observable.fromCallable(this::fetch)
                .subscribeOn(RequestScheduler.WORKER).delaySubscription(delaySeconds, TimeUnit.SECONDS);
        return run(stream, onNext, onError, null);
    }
}
