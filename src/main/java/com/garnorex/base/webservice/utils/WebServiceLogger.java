package com.garnorex.base.webservice.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Log of the local web server's life: each line goes to Timber and to files/webservice.log,
 * which starts over once it passes 512 KB.
 */
public class WebServiceLogger {

    private static final String FILE_NAME = "webservice.log";
    private static final long MAX_SIZE = 512 * 1024;

    private static volatile WebServiceLogger instance;

    public static WebServiceLogger getInstance() {
        if (instance == null) {
            synchronized (WebServiceLogger.class) {
                if (instance == null) {
                    instance = new WebServiceLogger();
                }
            }
        }
        return instance;
    }

    /**
     * With a null context the line goes to Timber only.
     */
    public synchronized void log(Context context, String message) {
        Timber.tag("WebService").i(message);
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.length() > MAX_SIZE) {
            file.delete();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Timber.tag("WebService").w(e);
        }
    }
}
