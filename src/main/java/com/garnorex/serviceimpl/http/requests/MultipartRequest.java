package com.garnorex.serviceimpl.http.requests;

import com.trello.rxlifecycle3.LifecycleProvider;

import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POSTs files as a multipart form to path (here the upload url): each file of filePaths is one
 * part named fileKey ("file" when unset), the entries of body (a JSON object string, may be null)
 * are text fields. contentType is the multipart type. Delivers the body text.
 */
public class MultipartRequest extends TaggedRequest {

    /** The paths of the files to send. */
    public List<String> filePaths;
    /** The form name of the file parts. */
    public String fileKey;

    public MultipartRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }

    @Override
    protected Object fetch() throws Exception {
        return fetchText();
    }

    @Override
    protected Request buildRequest() throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder()
                .setType(contentType != null ? MediaType.get(contentType) : MultipartBody.FORM);
        JSONObject fields = toJson(body);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.addFormDataPart(key, fields.optString(key));
        }
        String name = fileKey != null ? fileKey : "file";
        for (String filePath : filePaths) {
            File file = new File(filePath);
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            MediaType type = MediaType.parse(mime != null ? mime : "application/octet-stream");
            form.addFormDataPart(name, file.getName(), RequestBody.create(type, file));
        }
        return new Request.Builder().url(path).post(form.build()).build();
    }
}
