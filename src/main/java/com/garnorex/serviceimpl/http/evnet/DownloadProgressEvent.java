package com.garnorex.serviceimpl.http.evnet;

/**
 * Progress of the web bundle download: progress in percent (100 = file complete),
 * code 0 while fine, otherwise the failure (HTTP status, or -1 for a network or file error).
 */
public class DownloadProgressEvent {

    public int code;
    public int progress;

    public DownloadProgressEvent(int code, int progress) {
        this.code = code;
        this.progress = progress;
    }
}
