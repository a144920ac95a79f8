package com.garnorex.serviceimpl.http.requests;

import com.trello.rxlifecycle3.LifecycleProvider;

/**
 * The multipart upload whose caller keeps the Disposable (RequestManager.uploadFilesWithResult);
 * it sends and delivers like MultipartRequest.
 */
public class MultipartUploadRequest extends MultipartRequest {

    public MultipartUploadRequest(LifecycleProvider<?> lifecycle) {
        super(lifecycle);
    }
}
