package com.garnorex.serviceimpl.http.requests;

import android.text.TextUtils;

import com.garnorex.base.http.HttpClientManager;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.RequestScheduler;
import com.trello.rxlifecycle3.LifecycleProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request to the cloud on the app's shared client (HttpClientManager), run as an Rx
 * stream: the call runs on the request workers (RequestScheduler.WORKER), the result is delivered
 * on the main thread unless a Scheduler is given, and the stream ends with the lifecycle when one
 * is given (may be null).
 * This plain request GETs url and delivers the raw ResponseBody (the consumer reads and closes it);
 * the other requests extend it and deliver the body text. A status outside 2xx fails with an
 * ApiException carrying the status.
 */
public class TaggedRequest {

    private final LifecycleProvider<?> lifecycle;

    /** The full url of the request. */
    public String url;
    /** The headers as a JSON object string, each key one header (callers pass it here); may be null. */
    public String path;
    /** Named parameters as a JSON object string; may be null. */
    public String params;
    /** The request content; may be null. */
    public String body;
    /** The media type of the content. */
    public String contentType;

    public TaggedRequest(LifecycleProvider<?> lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Disposable subscribe(Consumer<Object> onNext, Consumer<Throwable> onError) {
        return run(Observable.fromCallable(this::fetch), onNext, onError, null);
    }

    /** The value delivered: here the raw body. */
    protected Object fetch() throws Exception {
        return execute(buildRequest());
    }

    /** Here a GET of url. */
    protected Request buildRequest() throws Exception {
        return newBuilder(url).get().build();
    }

    /** A builder for target with the headers of path. */
    protected Request.Builder newBuilder(String target) throws JSONException {
        Request.Builder builder = new Request.Builder().url(target);
        JSONObject headers = toJson(path);
        for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            builder.header(key, headers.optString(key));
        }
        return builder;
    }

    /** content as a body of contentType (JSON when unset); "{}" when content is null. */
    protected RequestBody jsonBody(String content) {
        MediaType type = MediaType.parse(TextUtils.isEmpty(contentType) ? "application/json" : contentType);
        return RequestBody.create(type, content == null ? "{}" : content);
    }

    /** Runs the request and returns the body text. */
    protected final String fetchText() throws Exception {
        try (ResponseBody responseBody = execute(buildRequest())) {
            return responseBody.string();
        }
    }

    /** Runs the request on the calling thread; the body stays open for the caller. */
    static ResponseBody execute(Request request) throws Exception {
        Response response = HttpClientManager.getClient().newCall(request).execute();
        ResponseBody responseBody = response.body();
        if (!response.isSuccessful()) {
            String text = responseBody == null ? "" : responseBody.string();
            response.close();
            String message = TextUtils.isEmpty(text) ? response.code() + " " + response.message() : text;
            throw new ApiException(new Exception(message), response.code());
        }
        return responseBody;
    }

    /** Moves stream onto the workers, delivers on deliverOn (the main thread when null) and subscribes. */
    protected Disposable run(Observable<Object> stream, Consumer<Object> onNext, Consumer<Throwable> onError,
                             Scheduler deliverOn) {
        if (lifecycle != null) {
            stream = stream.compose(lifecycle.<Object>bindToLifecycle());
        }
        if (deliverOn == null) {
            stream = stream.compose(RequestScheduler.applySchedulers());
        } else {
            stream = stream.subscribeOn(RequestScheduler.WORKER).observeOn(deliverOn);
        }
        return stream.subscribe(onNext, onError);
    }

    static JSONObject toJson(String text) throws JSONException {
        return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
    }
}
