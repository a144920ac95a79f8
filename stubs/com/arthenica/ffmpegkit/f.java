// Stand-in for ffmpeg-kit's FFmpegKit (com.arthenica.ffmpegkit, obfuscated as the app calls it:
// f.b = executeAsync), which no registry here serves. There is no ffmpeg binary here, so the
// command is not run: the input file (after -i) is copied to the output path (the last quoted
// argument), which is the best a re-encode can be without an encoder. On a background thread,
// as the library does, it then reports one Statistics (time = the input's duration) and the
// finished session: COMPLETED with return code 0, or FAILED with the exception's stack trace.
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class f {

    private static final Pattern INPUT = Pattern.compile("-i \"([^\"]*)\"");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ffmpeg-kit");
        thread.setDaemon(true);
        return thread;
    });

    /** executeAsync(command, completeCallback, logCallback, statisticsCallback). */
    public static g b(String command, FFmpegSessionCompleteCallback completeCallback,
                      LogCallback logCallback, StatisticsCallback statisticsCallback) {
        g session = new g();
        EXECUTOR.execute(() -> {
            try {
                Matcher in = INPUT.matcher(command);
                String output = null;
                Matcher quoted = QUOTED.matcher(command);
                while (quoted.find()) {
                    output = quoted.group(1);
                }
                if (!in.find() || output == null || output.equals(in.group(1))) {
                    throw new IllegalArgumentException("no input/output path in: " + command);
                }
                File input = new File(in.group(1));
                Files.copy(input.toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (logCallback != null) {
                    logCallback.apply(new k("copied " + input.length() + " bytes to " + output));
                }
                if (statisticsCallback != null) {
                    JSONObject stream = i.videoStream(input.getPath());
                    double durationMs = stream == null ? 0 : stream.optDouble("duration", 0) * 1000;
                    statisticsCallback.apply(new w(durationMs));
                }
                session.finish(t.b, 0, null);
            } catch (Exception e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                if (logCallback != null) {
                    logCallback.apply(new k(e.toString()));
                }
                session.finish(t.FAILED, 1, trace.toString());
            }
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }
}
