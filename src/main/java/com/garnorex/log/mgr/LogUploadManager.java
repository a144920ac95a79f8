package com.garnorex.log.mgr;

import timber.log.Timber;

/**
 * Upload of the collected logs. No log server is configured for this app, so a network change
 * only notes that the upload was skipped.
 */
public class LogUploadManager {

    private static final LogUploadManager INSTANCE = new LogUploadManager();

    public static LogUploadManager getInstance() {
        return INSTANCE;
    }

    private LogUploadManager() {
    }

    public void onNetworkChange() {
        Timber.tag("LogUploadManager").d("network changed; no log server set, nothing uploaded");
    }
}
