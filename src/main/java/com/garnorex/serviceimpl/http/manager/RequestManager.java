/*
 * Builds HTTP request objects of several kinds from caller arguments and subscribes to them for a
 * single shared instance. Most public methods follow the same three steps: tag the
 * HttpCallbackObserver with its url or path plus a random suffix, fill the request's public
 * fields, then subscribe with two lambdas. Those lambdas cast the result and error and forward
 * them to the observer's onNext and onError. Methods returning a Disposable let the caller cancel;
 * void methods leave the request's lifetime to the LifecycleProvider handed to the request
 * constructor. requestJsonObservable instead wraps a JSON request in a Flowable that emits one
 * String and then completes.
 */
package com.garnorex.serviceimpl.http.manager;

import android.content.Context;

import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.requests.FormRequest;
import com.garnorex.serviceimpl.http.requests.JsonGetRequest;
import com.garnorex.serviceimpl.http.requests.JsonRequest;
import com.garnorex.serviceimpl.http.requests.JsonRetryRequest;
import com.garnorex.serviceimpl.http.requests.MultipartRequest;
import com.garnorex.serviceimpl.http.requests.MultipartUploadRequest;
import com.garnorex.serviceimpl.http.requests.ScheduledRequest;
import com.garnorex.serviceimpl.http.requests.TaggedRequest;
import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

public class RequestManager {
    /**
     * One Random shared by every call on the singleton; it only supplies the numeric suffix for
     * observer tags.
     */
    private Random random = new Random();

    /**
     * The suffix is nextInt(9999999), so it lies in 0..9999998 and is appended as decimal text:
     * prefix "/user/info" with a draw of 42 gives "/user/info42".
     */
    private String createUniqueTag(String prefix) {
        return prefix + this.random.nextInt(9999999);
    }

    /**
     * Returns the instance created when InstanceHolder is first initialized, which happens on the
     * first call here.
     */
    public static RequestManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so that InstanceHolder's field is the only way to obtain an instance.
     */
    private RequestManager() {
    }

    // Lazily initialized singleton holder.
    private abstract static class InstanceHolder {
        /**
         * The JVM initializes the holder class once, so this assignment runs once even if several
         * threads call getInstance at the same time.
         */
        private static RequestManager instance = new RequestManager();
    }

    /**
     * Only the url is set on the TaggedRequest; no path or params are passed. The returned
     * Disposable lets the caller cancel the subscription.
     */
    public Disposable sendSimpleRequest(Context context, LifecycleProvider lifecycleProvider, final String url, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(url));
        TaggedRequest taggedRequest = new TaggedRequest(lifecycleProvider);
        taggedRequest.url = url;
        // This path passes the raw ResponseBody result to the observer instead of a String.
        return taggedRequest.subscribe(
                result -> httpCallbackObserver.onNext((ResponseBody) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * delayMillis is passed to subscribeDelayed as the delay. Nothing is returned, so the caller
     * cannot dispose this request.
     */
    public void enqueueDelayedRequest(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String params, final HttpCallbackObserver httpCallbackObserver, long delayMillis) {
        // The tag is built from the url, not the path.
        httpCallbackObserver.setTag(createUniqueTag(url));
        ScheduledRequest scheduledRequest = new ScheduledRequest(lifecycleProvider);
        scheduledRequest.url = url;
        scheduledRequest.path = path;
        scheduledRequest.params = params;
        // The request gets the delay and the two forwarding lambdas; results are cast to String
        // before reaching the observer.
        scheduledRequest.subscribeDelayed(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error), delayMillis);
    }

    /**
     * Collects each File's getPath into a raw list for the multipart request. An empty files list
     * yields an empty filePaths list, and a null list throws NullPointerException at
     * files.iterator() after the tag is already set.
     */
    public void uploadFiles(Context context, LifecycleProvider lifecycleProvider, final String path, String body, ArrayList<File> files, String fileKey, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(path));
        List filePaths = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            filePaths.add(((File) it.next()).getPath());
        }
        MultipartRequest multipartRequest = new MultipartRequest(lifecycleProvider);
        // The multipart content type is set here explicitly, before subscribe, with the path, body
        // and form field name fileKey.
        multipartRequest.contentType = "multipart/form-data";
        multipartRequest.filePaths = filePaths;
        multipartRequest.path = path;
        multipartRequest.body = body;
        multipartRequest.fileKey = fileKey;
        // No Disposable is returned; the request's lifetime is tied only to lifecycleProvider.
        multipartRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * Single-file form of the multipart upload: the list holds just file.getPath(), and a null
     * file throws NullPointerException before any request object is built. The tag comes from path
     * because this method has no url.
     */
    public void uploadFile(Context context, LifecycleProvider lifecycleProvider, final String path, String body, File file, String fileKey, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(path));
        List filePaths = new ArrayList();
        filePaths.add(file.getPath());
        MultipartRequest multipartRequest = new MultipartRequest(lifecycleProvider);
        multipartRequest.contentType = "multipart/form-data";
        multipartRequest.filePaths = filePaths;
        multipartRequest.path = path;
        multipartRequest.body = body;
        multipartRequest.fileKey = fileKey;
        multipartRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * Builds the same MultipartRequest as uploadFiles, assigning fileKey before body instead of
     * after. Like uploadFiles, it returns nothing, so the caller cannot dispose the upload.
     */
    public void uploadFileList(Context context, LifecycleProvider lifecycleProvider, final String path, String body, ArrayList<File> files, String fileKey, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(path));
        List filePaths = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            filePaths.add(((File) it.next()).getPath());
        }
        MultipartRequest multipartRequest = new MultipartRequest(lifecycleProvider);
        multipartRequest.contentType = "multipart/form-data";
        multipartRequest.filePaths = filePaths;
        multipartRequest.path = path;
        multipartRequest.fileKey = fileKey;
        multipartRequest.body = body;
        multipartRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * Differs from uploadFiles in using MultipartUploadRequest and in returning its Disposable, so
     * the caller can cancel the upload.
     */
    public Disposable uploadFilesWithResult(Context context, LifecycleProvider lifecycleProvider, final String path, String body, ArrayList<File> files, String fileKey, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(path));
        List filePaths = new ArrayList();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            filePaths.add(((File) it.next()).getPath());
        }
        MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(lifecycleProvider);
        multipartUploadRequest.contentType = "multipart/form-data";
        multipartUploadRequest.filePaths = filePaths;
        multipartUploadRequest.path = path;
        multipartUploadRequest.fileKey = fileKey;
        multipartUploadRequest.body = body;
        return multipartUploadRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * Form request built from url, path and params. The observer receives the result cast to
     * String.
     */
    public Disposable postForm(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String params, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(url));
        FormRequest formRequest = new FormRequest(lifecycleProvider);
        formRequest.params = params;
        formRequest.url = url;
        formRequest.path = path;
        return formRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * Delegates with a null scheduler.
     */
    public Disposable postFormDefault(Context context, LifecycleProvider lifecycleProvider, String url, String path, String params, HttpCallbackObserver httpCallbackObserver) {
        return postFormScheduled(context, lifecycleProvider, url, path, params, httpCallbackObserver, null);
    }

    /**
     * scheduler is passed straight to ScheduledRequest.subscribe and may be null.
     */
    public Disposable postFormScheduled(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String params, final HttpCallbackObserver httpCallbackObserver, final Scheduler scheduler) {
        // Same field setup as postForm, but on a ScheduledRequest whose subscribe overload also
        // receives the scheduler.
        httpCallbackObserver.setTag(createUniqueTag(url));
        ScheduledRequest scheduledRequest = new ScheduledRequest(lifecycleProvider);
        scheduledRequest.params = params;
        scheduledRequest.url = url;
        scheduledRequest.path = path;
        return scheduledRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error), scheduler);
    }

    /**
     * Sends body rather than params on a JsonRequest with content type application/json; no
     * Disposable is returned.
     */
    public void putJson(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String body, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(url));
        JsonRequest jsonRequest = new JsonRequest(lifecycleProvider);
        jsonRequest.body = body;
        jsonRequest.url = url;
        jsonRequest.path = path;
        jsonRequest.contentType = "application/json";
        jsonRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }

    /**
     * Fills params, not body, and calls the three-argument subscribe with the flag false. Compare
     * postJsonRetry, which sets body and calls subscribeRetry with true.
     */
    public void postJsonNoRetry(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String params, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(url));
        JsonRetryRequest jsonRetryRequest = new JsonRetryRequest(lifecycleProvider);
        jsonRetryRequest.params = params;
        jsonRetryRequest.url = url;
        jsonRetryRequest.path = path;
        jsonRetryRequest.contentType = "application/json";
        jsonRetryRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error), false);
    }

    /**
     * Delegates with a null scheduler.
     */
    public Disposable postJsonDefault(Context context, LifecycleProvider lifecycleProvider, String url, String path, String body, HttpCallbackObserver httpCallbackObserver) {
        return postJsonRetry(context, lifecycleProvider, url, path, body, httpCallbackObserver, null);
    }

    /**
     * postJsonDefault funnels into this method with a null scheduler.
     */
    public Disposable postJsonRetry(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String body, final HttpCallbackObserver httpCallbackObserver, final Scheduler scheduler) {
        httpCallbackObserver.setTag(createUniqueTag(url));
        JsonRetryRequest jsonRetryRequest = new JsonRetryRequest(lifecycleProvider);
        jsonRetryRequest.body = body;
        jsonRetryRequest.url = url;
        jsonRetryRequest.path = path;
        jsonRetryRequest.contentType = "application/json";
        // Uses subscribeRetry with the flag true and the caller's scheduler, which may be null.
        return jsonRetryRequest.subscribeRetry(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error), true, scheduler);
    }

    /**
     * subscribeJson takes the body first, then the url and the path. No observer tag is set on
     * this path.
     */
    public Flowable<String> requestJsonObservable(LifecycleProvider lifecycleProvider, final String url, final String path, final String body) {
        // Flowable.create runs the lambda once per subscriber, so no request is built until
        // subscription and each new subscriber starts a fresh JsonRetryRequest.
        return Flowable.create(emitter -> subscribeJson(lifecycleProvider, body, url, path, emitter), BackpressureStrategy.DROP);
    }

    // Runs a JSON request and forwards its single result or error to the emitter.
    private static void subscribeJson(LifecycleProvider lifecycleProvider, String body, String url, String path, final FlowableEmitter<String> emitter) {
        // Static and never touches an observer or the Random, so each request made here carries no
        // tag.
        JsonRetryRequest jsonRetryRequest = new JsonRetryRequest(lifecycleProvider);
        jsonRetryRequest.body = body;
        jsonRetryRequest.url = url;
        jsonRetryRequest.path = path;
        jsonRetryRequest.contentType = "application/json";
        // Uses the three-argument subscribe with the flag true and no scheduler, unlike
        // postJsonRetry, which calls subscribeRetry.
        jsonRetryRequest.subscribe(
                result -> emitSingle(emitter, (String) result),
                error -> emitSingleError(emitter, (Throwable) error), true);
    }

    /**
     * Completing right after the single onNext makes the Flowable finish after exactly one value,
     * so downstream operators such as toList or last can terminate.
     */
    private static void emitSingle(FlowableEmitter<String> emitter, String result) {
        emitter.onNext(result);
        emitter.onComplete();
    }

    private static void emitSingleError(FlowableEmitter<String> emitter, Throwable error) {
        // Errors that are already ApiException pass through unchanged. Any other Throwable is
        // wrapped with code -1000: an IOException from the request reaches the subscriber as
        // ApiException(ioException, -1000), so subscribers only need to handle ApiException.
        if (error instanceof ApiException) {
            emitter.onError(error);
        } else {
            emitter.onError(new ApiException(error, -1000));
        }
    }

    /**
     * Uses a JsonGetRequest with the same fields and JSON content type as putJson. The observer is
     * tagged from the url, and no Disposable is returned.
     */
    public void getJson(Context context, LifecycleProvider lifecycleProvider, final String url, final String path, final String body, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(url));
        JsonGetRequest jsonGetRequest = new JsonGetRequest(lifecycleProvider);
        jsonGetRequest.body = body;
        jsonGetRequest.url = url;
        jsonGetRequest.path = path;
        jsonGetRequest.contentType = "application/json";
        jsonGetRequest.subscribe(
                result -> httpCallbackObserver.onNext((String) result),
                error -> httpCallbackObserver.onError((Throwable) error));
    }
}
