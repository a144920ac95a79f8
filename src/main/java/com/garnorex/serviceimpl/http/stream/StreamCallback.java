/*
 * Receives the stages of a streamed response: start, each chunk, completion and error.
 */
package com.garnorex.serviceimpl.http.stream;

public interface StreamCallback {
    void onStart();

    void onData(String chunk);

    void onComplete();

    void onError(Throwable e);
}
