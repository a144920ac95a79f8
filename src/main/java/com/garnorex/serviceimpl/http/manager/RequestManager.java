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
     * One Random per singleton, shared by every call; java.util.Random tolerates concurrent use.
     */
    private Random random = new Random();

    /**
     * Appends a random value in 0..9999998, e.g. "device/list" becomes "device/list4821". Two
     * calls with the same prefix can draw the same suffix.
     */
    private String createUniqueTag(String str) {
        return str + this.random.nextInt(9999999);
    }

    /**
     * The holder class is loaded on the first call, so the instance is created then without
     * explicit locking.
     */
    public static RequestManager getInstance() {
        return InstanceHolder.instance;
    }

    private RequestManager() {
    }

    // Lazily initialized singleton holder.
    private abstract static class InstanceHolder {
        private static RequestManager instance = new RequestManager();
    }

    /**
     * Every public request method sets the observer's tag before subscribing, using the url or
     * path argument as the prefix.
     */
    public Disposable sendSimpleRequest(Context context, LifecycleProvider bVar, final String str, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        TaggedRequest taggedRequest = new TaggedRequest(bVar);
        taggedRequest.url = str;
        // This path passes the raw ResponseBody result to the observer instead of a String.
        return taggedRequest.subscribe(
                obj -> httpCallbackObserver.onNext((ResponseBody) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    /**
     * j is passed to subscribeDelayed as the delay. Nothing is returned, so the caller cannot
     * dispose this request.
     */
    public void enqueueDelayedRequest(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver, long j) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        ScheduledRequest scheduledRequest = new ScheduledRequest(bVar);
        scheduledRequest.url = str;
        scheduledRequest.path = str2;
        scheduledRequest.params = str3;
        scheduledRequest.subscribeDelayed(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj), j);
    }

    /**
     * A null list or null element throws NullPointerException while building the path list; an
     * empty list is passed on as an empty path list.
     */
    public void uploadFiles(Context context, LifecycleProvider bVar, final String str, String str2, ArrayList<File> arrayList, String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        List arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((File) it.next()).getPath());
        }
        MultipartRequest multipartRequest = new MultipartRequest(bVar);
        multipartRequest.contentType = "multipart/form-data";
        multipartRequest.filePaths = arrayList2;
        multipartRequest.path = str;
        multipartRequest.body = str2;
        multipartRequest.fileKey = str3;
        // No Disposable is returned; the request's lifetime is tied only to bVar.
        multipartRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    public void uploadFile(Context context, LifecycleProvider bVar, final String str, String str2, File file, String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        List arrayList = new ArrayList();
        arrayList.add(file.getPath());
        MultipartRequest multipartRequest = new MultipartRequest(bVar);
        multipartRequest.contentType = "multipart/form-data";
        multipartRequest.filePaths = arrayList;
        multipartRequest.path = str;
        multipartRequest.body = str2;
        multipartRequest.fileKey = str3;
        multipartRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    public void uploadFileList(Context context, LifecycleProvider bVar, final String str, String str2, ArrayList<File> arrayList, String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        List arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((File) it.next()).getPath());
        }
        MultipartRequest multipartRequest = new MultipartRequest(bVar);
        multipartRequest.contentType = "multipart/form-data";
        multipartRequest.filePaths = arrayList2;
        multipartRequest.path = str;
        multipartRequest.fileKey = str3;
        multipartRequest.body = str2;
        multipartRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    public Disposable uploadFilesWithResult(Context context, LifecycleProvider bVar, final String str, String str2, ArrayList<File> arrayList, String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        List arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((File) it.next()).getPath());
        }
        // Unlike the other upload methods, this one builds a MultipartUploadRequest and returns
        // its Disposable.
        MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(bVar);
        multipartUploadRequest.contentType = "multipart/form-data";
        multipartUploadRequest.filePaths = arrayList2;
        multipartUploadRequest.path = str;
        multipartUploadRequest.fileKey = str3;
        multipartUploadRequest.body = str2;
        return multipartUploadRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    public Disposable postForm(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        FormRequest formRequest = new FormRequest(bVar);
        formRequest.params = str3;
        formRequest.url = str;
        formRequest.path = str2;
        return formRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    /**
     * Delegates with a null rVar.
     */
    public Disposable postFormDefault(Context context, LifecycleProvider bVar, String str, String str2, String str3, HttpCallbackObserver httpCallbackObserver) {
        return postFormScheduled(context, bVar, str, str2, str3, httpCallbackObserver, null);
    }

    /**
     * rVar is passed straight to ScheduledRequest.subscribe and may be null.
     */
    public Disposable postFormScheduled(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver, final Scheduler rVar) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        ScheduledRequest scheduledRequest = new ScheduledRequest(bVar);
        scheduledRequest.params = str3;
        scheduledRequest.url = str;
        scheduledRequest.path = str2;
        return scheduledRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj), rVar);
    }

    public void putJson(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        JsonRequest jsonRequest = new JsonRequest(bVar);
        jsonRequest.body = str3;
        jsonRequest.url = str;
        jsonRequest.path = str2;
        jsonRequest.contentType = "application/json";
        jsonRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }

    public void postJsonNoRetry(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        JsonRetryRequest jsonRetryRequest = new JsonRetryRequest(bVar);
        // This method fills params rather than body and passes false as the final flag, unlike
        // postJsonRetry, which passes true.
        jsonRetryRequest.params = str3;
        jsonRetryRequest.url = str;
        jsonRetryRequest.path = str2;
        jsonRetryRequest.contentType = "application/json";
        jsonRetryRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj), false);
    }

    /**
     * Delegates with a null rVar.
     */
    public Disposable postJsonDefault(Context context, LifecycleProvider bVar, String str, String str2, String str3, HttpCallbackObserver httpCallbackObserver) {
        return postJsonRetry(context, bVar, str, str2, str3, httpCallbackObserver, null);
    }

    public Disposable postJsonRetry(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver, final Scheduler rVar) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        JsonRetryRequest jsonRetryRequest = new JsonRetryRequest(bVar);
        jsonRetryRequest.body = str3;
        jsonRetryRequest.url = str;
        jsonRetryRequest.path = str2;
        jsonRetryRequest.contentType = "application/json";
        // Uses subscribeRetry with the flag true and the caller's rVar, which may be null.
        return jsonRetryRequest.subscribeRetry(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj), true, rVar);
    }

    /**
     * Argument order differs from subscribeJson: str3 goes in as the body, str as the url and str2
     * as the path. No observer tag is set on this path.
     */
    public Flowable<String> requestJsonObservable(LifecycleProvider bVar, final String str, final String str2, final String str3) {
        // DROP is enough here because the emitter gets at most one value followed by completion or
        // an error.
        return Flowable.create(emitter -> subscribeJson(bVar, str3, str, str2, emitter), BackpressureStrategy.DROP);
    }

    // Runs a JSON request and forwards its single result or error to the emitter.
    private static void subscribeJson(LifecycleProvider bVar, String str, String str2, String str3, final FlowableEmitter<String> fVar) {
        JsonRetryRequest jsonRetryRequest = new JsonRetryRequest(bVar);
        jsonRetryRequest.body = str;
        jsonRetryRequest.url = str2;
        jsonRetryRequest.path = str3;
        jsonRetryRequest.contentType = "application/json";
        // Uses the plain subscribe with the flag true. Results go to the emitter instead of an
        // HttpCallbackObserver.
        jsonRetryRequest.subscribe(
                obj -> emitSingle(fVar, (String) obj),
                obj -> emitSingleError(fVar, (Throwable) obj), true);
    }

    /**
     * onNext must come before onComplete; once the emitter has completed it ignores further
     * values.
     */
    private static void emitSingle(FlowableEmitter<String> fVar, String str) {
        fVar.onNext(str);
        fVar.onComplete();
    }

    /**
     * Subscribers always receive an ApiException; any other throwable is wrapped with the code
     * -1000.
     */
    private static void emitSingleError(FlowableEmitter<String> fVar, Throwable th) {
        if (th instanceof ApiException) {
            fVar.onError((ApiException) th);
        } else {
            fVar.onError(new ApiException(th, -1000));
        }
    }

    public void getJson(Context context, LifecycleProvider bVar, final String str, final String str2, final String str3, final HttpCallbackObserver httpCallbackObserver) {
        httpCallbackObserver.setTag(createUniqueTag(str));
        JsonGetRequest jsonGetRequest = new JsonGetRequest(bVar);
        // The body is set even though this is a JsonGetRequest.
        jsonGetRequest.body = str3;
        jsonGetRequest.url = str;
        jsonGetRequest.path = str2;
        jsonGetRequest.contentType = "application/json";
        jsonGetRequest.subscribe(
                obj -> httpCallbackObserver.onNext((String) obj),
                obj -> httpCallbackObserver.onError((Throwable) obj));
    }
}
