package com.garnorex.serviceimpl.http.requests;

import com.trello.rxlifecycle3.LifecycleProvider;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POSTs the entries of params (a JSON object string, may be null) as form fields to url, with the
 * headers of path; delivers the body text.
 */
public class FormRequest extends TaggedRequest {

    public FormRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }

    @Override
    protected Object fetch() throws Exception {
        return fetchText();
    }

    @Override
    protected Request buildRequest() throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        JSONObject fields = toJson(params);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.add(key, fields.optString(key));
        }
        return newBuilder(url).post(form.build()).build();
    }
}
