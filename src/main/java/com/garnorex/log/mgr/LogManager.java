/*
 * Mirrors every Timber line into logs/app.log under the app's files directory. start plants one
 * FileTree, and later calls do nothing until stop. Each line is stamped and formatted on the
 * thread that logs it, then handed to a SingleThreadTask that appends it to the file. stop uproots
 * the tree and stops its writer, after which start can plant a new one.
 */
package com.garnorex.log.mgr;

import android.content.Context;
import android.util.Log;

import com.garnorex.base.utils.SingleThreadTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * The app's local log file (files/logs/app.log): while started, every Timber line is appended to
 * it on a background thread. stop() ends that.
 */
public class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    /**
     * Non-null exactly while file logging runs; it is read and changed only inside the
     * synchronized start and stop.
     */
    private FileTree tree;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    private LogManager() {
    }

    /** Starts writing the log file; nothing when it is already written. */
    public synchronized void start(Context context, String from) {
        // A second start returns here, so the from value of later calls is not logged.
        if (tree != null) {
            return;
        }
        // Only the path is fixed here; the logs directory is created by the first append.
        File dir = new File(context.getApplicationContext().getFilesDir(), "logs");
        tree = new FileTree(new File(dir, "app.log"));
        Timber.plant(tree);
        Timber.tag("LogManager").i("log file started by " + from);
    }

    public synchronized void stop() {
        if (tree == null) {
            return;
        }
        Timber.uproot(tree);
        // The tree is uprooted before its writer stops, so no new lines are handed to a stopped
        // writer.
        tree.close();
        tree = null;
    }

    private static class FileTree extends Timber.Tree {
        private final File file;
        private final SingleThreadTask writer = new SingleThreadTask(SingleThreadTask.ThreadMode.SingleThread, 1, "LogFile");
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

        FileTree(File file) {
            this.file = file;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            final String stamp;
            // SimpleDateFormat is not thread-safe and log can be called from any thread, so
            // formatting is done under this lock.
            synchronized (format) {
                stamp = format.format(new Date());
            }
            // For example, an info line with tag ELK becomes "<stamp> I/ELK: text". A throwable
            // adds its stack trace after a space.
            final String line = stamp + " " + priorityName(priority) + "/" + tag + ": " + message
                    + (t != null ? " " + Log.getStackTraceString(t) : "") + "\n";
            writer.execute(() -> append(line));
        }

        private void append(String line) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Append mode keeps earlier lines. The file is opened once per line, so no handle
            // stays open between writes.
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(line);
            } catch (IOException e) {
                // The file log is best effort; the line is still in logcat.
            }
        }

        void close() {
            writer.stop();
        }

        private static String priorityName(int priority) {
            switch (priority) {
                case Log.VERBOSE: return "V";
                case Log.DEBUG: return "D";
                case Log.INFO: return "I";
                case Log.WARN: return "W";
                case Log.ERROR: return "E";
                // ASSERT and any other priority value map to "A".
                default: return "A";
            }
        }
    }
}
