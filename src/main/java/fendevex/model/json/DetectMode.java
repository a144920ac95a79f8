package fendevex.model.json;

import com.google.gson.Gson;

import org.json.JSONObject;

import fendevex.MeshLog;

/**
 * The settings of one detection mode of a sensor light (Gson from the page's setDetectionMode
 * data): how long it stays on after a detection (duration, seconds) at which brightness (lum,
 * percent), during which hours (timeSpan "HH:mm-HH:mm", empty for all day) and its energy-saving
 * hours (ecoTimeSpan). The convert methods turn the spans into minutes of the day for the device.
 */
public class DetectMode {
    public String mac;
    public int mode;
    public int duration;
    public int lum;
    public String timeSpan;
    public String ecoTimeSpan;
    /** minutes of the day; start == end for all day */
    public transient int startMinute;
    public transient int endMinute;
    public transient int ecoStartMinute;
    public transient int ecoEndMinute;

    public void convertTimespan() {
        int[] span = parseSpan(timeSpan);
        startMinute = span[0];
        endMinute = span[1];
    }

    public void convertEcoTimeSpan() {
        int[] span = parseSpan(ecoTimeSpan);
        ecoStartMinute = span[0];
        ecoEndMinute = span[1];
    }

    /** The page's form of the settings; null when it cannot be built. */
    public JSONObject toJson() {
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (Exception e) {
            MeshLog.e("DetectMode toJson:" + e.getMessage());
            return null;
        }
    }

    /** "HH:mm-HH:mm" as minutes of the day; {0, 0} when empty or unreadable. */
    private static int[] parseSpan(String span) {
        try {
            String[] ends = span.split("-");
            return new int[]{minutes(ends[0]), minutes(ends[1])};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
