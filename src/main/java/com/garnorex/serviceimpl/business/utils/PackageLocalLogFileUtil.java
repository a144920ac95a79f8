/*
 * Works on the files directly inside files/logs. createPackageLogJob returns a cold Observable
 * that zips those files into a new timestamped file in the cache directory only once it is
 * subscribed, and the clean methods delete files by their last-modified time. Subfolders are
 * skipped in both.
 */
package com.garnorex.serviceimpl.business.utils;

import com.garnorex.base.application.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.Observable;

/**
 * The app's run-time logs (files/logs, written by the log manager): packs them into one zip for
 * upload, or removes them.
 */
public class PackageLocalLogFileUtil {

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private static File logDir() {
        return new File(AppContextHolder.getContext().getFilesDir(), "logs");
    }

    /** Zips every log file into the cache directory; emits the zip's path. */
    public Observable<String> createPackageLogJob() {
        return Observable.fromCallable(() -> {
            File[] logs = logDir().listFiles();
            if (logs == null || logs.length == 0) {
                // An empty or missing log folder ends the Observable with an error instead of
                // producing an empty zip.
                throw new IllegalStateException("no logs");
            }
            // The time in the name keeps each package a separate file.
            File zip = new File(AppContextHolder.getContext().getCacheDir(), "logs_" + System.currentTimeMillis() + ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                byte[] buffer = new byte[8192];
                for (File log : logs) {
                    if (!log.isFile()) {
                        continue;
                    }
                    // Entries use the bare file name, so the zip is flat.
                    out.putNextEntry(new ZipEntry(log.getName()));
                    try (InputStream in = new FileInputStream(log)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.closeEntry();
                }
            }
            return zip.getAbsolutePath();
        });
    }

    public void cleanAllRunTimeLogs() {
        // Every file was modified before Long.MAX_VALUE, so all of them are deleted.
        clean(Long.MAX_VALUE);
    }

    /** Removes the log files not written to in the last 24 hours. */
    public void cleanRunTimeLogsKeep24Hours() {
        // At noon, a file last written at 11:00 the day before is older than the cutoff and is
        // deleted; one written at 13:00 that day is kept.
        clean(System.currentTimeMillis() - DAY_MS);
    }

    private void clean(long before) {
        File[] logs = logDir().listFiles();
        // A null listing, as for a missing folder, deletes nothing.
        for (int i = 0; logs != null && i < logs.length; i++) {
            if (logs[i].isFile() && logs[i].lastModified() < before) {
                logs[i].delete();
            }
        }
    }
}
