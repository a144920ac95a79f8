package com.garnorex.base.http.api;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Firmware downloads.
 */
public interface OtaTask {

    /** The file at url (a full address), streamed as it arrives. */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
