/*
 * Reacts to media store changes. startWatching registers one ContentObserver on the external
 * images table; its callbacks run on the main looper and call checkNewestImage. That method reads
 * only the newest row by date added, filters it by age and by the word screenshot, drops a repeat
 * of the last reported path, and posts onWatch to each watcher still alive. Watchers are held
 * weakly and pruned once collected, so a watcher that nothing else keeps stops being told. One
 * instance per process is kept, bound to the application context.
 */
package com.garnorex.serviceimpl.business.capture;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Detects screenshots through the media store: on each change of the image table the newest
 * image is checked, and one added in the last seconds whose path or name says "screenshot" is
 * passed to the registered watchers (on the main thread, once per image).
 */
public class ScreenshotMonitor {

    private static final String TAG = "ScreenshotMonitor";
    /** An image older than this (in seconds) is not a new screenshot. */
    private static final long MAX_AGE_SECONDS = 10;

    /**
     * The process-wide instance, created on the first get(); later calls ignore their context.
     */
    private static ScreenshotMonitor instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<WeakReference<Watcher>> watchers = new ArrayList<>();
    private ContentObserver observer;
    /**
     * Path of the last reported screenshot; when a later table change shows the same row again, it
     * is dropped.
     */
    private String lastPath;

    private ScreenshotMonitor(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenshotMonitor get(Context context) {
        if (instance == null) {
            instance = new ScreenshotMonitor(context);
        }
        return instance;
    }

    public synchronized void startWatching() {
        // A second call keeps the observer that is already registered.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewestImage();
            }
        };
        try {
            // notifyForDescendants is true, so changes to single image uris under the table also
            // arrive.
            context.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            Timber.tag(TAG).e("observer not registered: " + e.getMessage());
            // Cleared so that a later startWatching() can try again.
            observer = null;
        }
    }

    public synchronized void register(Watcher watcher) {
        for (WeakReference<Watcher> ref : watchers) {
            // Compared by identity; a watcher already present is not added twice.
            if (ref.get() == watcher) {
                return;
            }
        }
        watchers.add(new WeakReference<>(watcher));
    }

    @SuppressWarnings("deprecation")
    private void checkNewestImage() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = queryNewest(context.getContentResolver(), table, columns)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            String data = cursor.getString(1);
            String name = cursor.getString(2);
            long added = cursor.getLong(3);
            // DATE_ADDED is in seconds, so the clock is converted to seconds: an image added 12 s
            // ago is over the 10 s limit and is ignored.
            long age = System.currentTimeMillis() / 1000 - added;
            // Joins path and display name so either one can carry the word; lowercasing with the
            // root locale matches Screenshot or SCREENSHOT in any device language.
            String text = ((data == null ? "" : data) + "/" + (name == null ? "" : name)).toLowerCase(Locale.ROOT);
            if (age > MAX_AGE_SECONDS || !text.contains("screenshot")) {
                return;
            }
            // When DATA is null, the row's content uri, such as .../images/media/42, is reported
            // instead.
            String path = data != null ? data : ContentUris.withAppendedId(table, id).toString();
            if (path.equals(lastPath)) {
                return;
            }
            lastPath = path;
            Timber.tag(TAG).i("screenshot: " + path);
            notifyWatchers(path);
        } catch (Exception e) {
            Timber.tag(TAG).e("media query failed: " + e.getMessage());
        }
    }

    private static Cursor queryNewest(ContentResolver resolver, Uri table, String[] columns) {
        // Below API 26 the query-args bundle is unavailable, so the sort goes in the SQL sort
        // argument; the cursor may then hold many rows, of which only the first is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return resolver.query(table, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        }
        Bundle args = new Bundle();
        args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
        args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        // A limit of 1 asks the provider for just the newest row.
        args.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
        return resolver.query(table, columns, args, null);
    }

    private synchronized void notifyWatchers(String path) {
        // Iterates over a copy so that collected references can be removed from the list during
        // the loop.
        for (WeakReference<Watcher> ref : new ArrayList<>(watchers)) {
            Watcher watcher = ref.get();
            if (watcher == null) {
                watchers.remove(ref);
            } else {
                // Posted to the main looper, so each watcher runs on the main thread after this
                // lock is released.
                mainHandler.post(() -> watcher.onWatch(path));
            }
        }
    }
}
