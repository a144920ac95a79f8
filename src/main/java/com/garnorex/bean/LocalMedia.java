package com.garnorex.bean;

/**
 * A row of the camera album's list (MediaListAdapter): a date header (its date as formaDate) or a
 * snapshot/recording of that date (duration of a recording).
 */
public class LocalMedia {

    private boolean header;
    private String formaDate;
    private long duration;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getFormaDate() {
        return formaDate;
    }

    public void setFormaDate(String formaDate) {
        this.formaDate = formaDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
