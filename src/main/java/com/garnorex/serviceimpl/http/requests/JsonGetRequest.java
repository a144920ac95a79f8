package com.garnorex.serviceimpl.http.requests;

import com.trello.rxlifecycle3.LifecycleProvider;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GETs url with the entries of body (a JSON object string, may be null) as query parameters and
 * the headers of path; contentType is sent as Accept. Delivers the body text.
 */
public class JsonGetRequest extends TaggedRequest {

    public JsonGetRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }

    @Override
    protected Object fetch() throws Exception {
        return fetchText();
    }

    @Override
    protected Request buildRequest() throws Exception {
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        JSONObject query = toJson(body);
        for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.addQueryParameter(key, query.optString(key));
        }
        Request.Builder builder = newBuilder(target.build().toString()).get();
        if (contentType != null) {
            builder.header("Accept", contentType);
        }
        return builder.build();
    }
}
