/*
 * Watches two public screenshot folders with FileObservers. startWatching creates one observer per
 * folder for files that finish writing or are moved in. Each event with a visible name goes to
 * onScreenshot, which drops a repeat of the last path and posts onWatch to every watcher still
 * reachable. Observer callbacks arrive off the main thread, so the watcher list and the last path
 * are guarded by the instance lock.
 */
package com.garnorex.serviceimpl.business.capture;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Detects screenshots by watching the screenshot folders (Pictures/Screenshots,
 * DCIM/Screenshots) for new files; each finished file is passed to the registered watchers on
 * the main thread. Complements ScreenshotMonitor where the media store reports late or not at all.
 */
public class ScreenshotMonitorV2 {

    private static final String TAG = "ScreenshotMonitorV2";

    private static ScreenshotMonitorV2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<WeakReference<Watcher>> watchers = new ArrayList<>();
    private final List<FileObserver> observers = new ArrayList<>();
    private String lastPath;

    private ScreenshotMonitorV2() {
    }

    /**
     * No state needs a context, so the argument is not used.
     */
    public static synchronized ScreenshotMonitorV2 get(Context context) {
        if (instance == null) {
            instance = new ScreenshotMonitorV2();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void startWatching() {
        // After a first call the observers exist, so later calls do nothing.
        if (!observers.isEmpty()) {
            return;
        }
        File[] folders = {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots")};
        for (File folder : folders) {
            // CLOSE_WRITE fires when a writer closes the file and MOVED_TO when a file is renamed
            // into the folder, so files still being written are not reported.
            FileObserver observer = new FileObserver(folder.getPath(), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
                @Override
                public void onEvent(int event, String name) {
                    // A null name or a hidden name starting with a dot is not passed on.
                    if (name != null && !name.startsWith(".")) {
                        onScreenshot(new File(folder, name).getPath());
                    }
                }
            };
            observer.startWatching();
            // Kept in the list so the observers stay referenced while they watch.
            observers.add(observer);
        }
        Timber.tag(TAG).i("watching screenshot folders");
    }

    public synchronized void register(Watcher watcher) {
        for (WeakReference<Watcher> ref : watchers) {
            if (ref.get() == watcher) {
                return;
            }
        }
        watchers.add(new WeakReference<>(watcher));
    }

    private synchronized void onScreenshot(String path) {
        // A second event for the same file, such as a write-close followed by a rename, is
        // dropped.
        if (path.equals(lastPath)) {
            return;
        }
        lastPath = path;
        Timber.tag(TAG).i("screenshot: " + path);
        for (WeakReference<Watcher> ref : new ArrayList<>(watchers)) {
            Watcher watcher = ref.get();
            if (watcher == null) {
                watchers.remove(ref);
            } else {
                mainHandler.post(() -> watcher.onWatch(path));
            }
        }
    }
}
