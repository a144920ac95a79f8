package com.garnorex.base.http.observer;

import com.garnorex.base.utils.NamedThreadFactory;

import org.reactivestreams.Publisher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The worker threads of requests and background jobs, and the transformers that move a stream
 * onto them.
 */
public abstract class RequestScheduler {

    /** The shared worker pool. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("RequestScheduler"));
    /** Same as EXECUTOR. */
    public static final ExecutorService INSTANCE = EXECUTOR;

    /** A Scheduler on the worker pool. */
    public static final Scheduler WORKER = Schedulers.from(EXECUTOR);
    /** Same as WORKER. */
    public static final Scheduler SCHEDULER = WORKER;

    /** The Scheduler on the worker pool. */
    public static Scheduler getScheduler() {
        return WORKER;
    }

    /** Subscribes on the workers, delivers on the main thread (Observable or Flowable). */
    public static <T> StreamTransformer<T> applySchedulers() {
        return new StreamTransformer<>(WORKER, AndroidSchedulers.mainThread());
    }

    /** Delivers on the main thread (Observable or Flowable). */
    public static <T> StreamTransformer<T> mainThread() {
        return new StreamTransformer<>(null, AndroidSchedulers.mainThread());
    }

    /** Applies subscribeOn (when set) and observeOn to an Observable or a Flowable. */
    public static final class StreamTransformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T> {
        private final Scheduler subscribeOn;
        private final Scheduler observeOn;

        StreamTransformer(Scheduler subscribeOn, Scheduler observeOn) {
            this.subscribeOn = subscribeOn;
            this.observeOn = observeOn;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            Observable<T> stream = subscribeOn != null ? upstream.subscribeOn(subscribeOn) : upstream;
            return stream.observeOn(observeOn);
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            Flowable<T> stream = subscribeOn != null ? upstream.subscribeOn(subscribeOn) : upstream;
            return stream.observeOn(observeOn);
        }
    }
}
