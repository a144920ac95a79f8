package com.garnorex.serviceimpl.http.requests;

import com.trello.rxlifecycle3.LifecycleProvider;

import okhttp3.Request;

/** PUTs body (JSON, "{}" when null) to url, with the headers of path; delivers the body text. */
public class JsonRequest extends TaggedRequest {

    public JsonRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }

    @Override
    protected Object fetch() throws Exception {
        return fetchText();
    }

    @Override
    protected Request buildRequest() throws Exception {
        return newBuilder(url).put(jsonBody(body)).build();
    }
}
