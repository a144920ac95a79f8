package fendevex.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import fendevex.MeshLog;

/** Marks points in time by name and logs the time since the previous mark of that name. */
public class TimeRecorder {

    private static final Map<String, Long> marks = new HashMap<>();

    public static synchronized void mark(String name) {
        long now = SystemClock.uptimeMillis();
        Long last = marks.put(name, now);
        MeshLog.d("TimeRecorder " + name + (last == null ? "" : " +" + (now - last) + "ms"));
    }
}
