package com.garnorex.base.http.listener;

/**
 * Progress of a file download.
 */
public interface DownloadListener {
    void onStart();

    /** Percent, 0..100. */
    void onProgress(int progress);

    /** The file is complete at localPath. */
    void onFinish(String localPath);

    void onFailure(String msg);
}
