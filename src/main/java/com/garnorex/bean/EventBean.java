package com.garnorex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One cloud event recording of a camera. positions are the AI marks on the picture, each
 * [left, top, right, bottom] as fractions of the picture. expiredFlag 1: the recording expired;
 * playFlag 0: it can't be played (tagName says why).
 */
public class EventBean implements Serializable {
    public String deviceId;
    public String eventUuid;
    public String picUrl;
    public String videoUrl;
    public long eventTime;
    public int expiredFlag;
    public int playFlag = 1;
    public String tagName;
    public ArrayList<ArrayList<String>> positions;
    private boolean checked;

    public int getPlayFlag() {
        return playFlag;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The marks of positions as float boxes; entries that are not four numbers are skipped. */
    public List<float[]> getAiMarksList() {
        List<float[]> marks = new ArrayList<>();
        if (positions != null) {
            for (ArrayList<String> position : positions) {
                try {
                    marks.add(new float[]{Float.parseFloat(position.get(0)), Float.parseFloat(position.get(1)),
                            Float.parseFloat(position.get(2)), Float.parseFloat(position.get(3))});
                } catch (RuntimeException e) {
                    // not a box
                }
            }
        }
        return marks;
    }
}
