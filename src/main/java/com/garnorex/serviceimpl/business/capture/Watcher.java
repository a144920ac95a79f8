package com.garnorex.serviceimpl.business.capture;

/**
 * Told by the screenshot monitors when the user takes a screenshot.
 */
public interface Watcher {

    /** savePath: the screenshot's file path, or its content uri when no path is known. */
    void onWatch(String savePath);
}
