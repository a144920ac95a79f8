/*
 * Each constant is one shared, mutable instance named by its key. equals is not overridden, so
 * items compare by identity. A label or enabled flag set through one reference is seen by every
 * holder of that constant.
 */
package com.garnorex.bean;

/**
 * An operation item of the live page (the grid under the video). The items are shared: the page
 * labels them and turns them on and off.
 */
public class OpItem {

    public static final OpItem record = new OpItem("record");
    public static final OpItem snap = new OpItem("snap");
    public static final OpItem speakHalf = new OpItem("speakHalf");
    public static final OpItem speakFull = new OpItem("speakFull");
    public static final OpItem alarm = new OpItem("alarm");
    public static final OpItem light = new OpItem("light");
    public static final OpItem sdcard = new OpItem("sdcard");
    public static final OpItem multiView = new OpItem("multiView");
    public static final OpItem album = new OpItem("album");
    public static final OpItem path = new OpItem("path");
    public static final OpItem tracking = new OpItem("tracking");
    public static final OpItem focus = new OpItem("focus");
    public static final OpItem onoff = new OpItem("onoff");
    public static final OpItem ai = new OpItem("ai");

    public final String key;
    /**
     * Null until the page assigns a label.
     */
    private String descName;
    /**
     * Items start enabled, and stay so until the page turns them off.
     */
    private boolean stateEnabled = true;

    public OpItem(String key) {
        this.key = key;
    }

    public String getDescName() {
        return descName;
    }

    public void setDescName(String descName) {
        this.descName = descName;
    }

    public boolean isStateEnabled() {
        return stateEnabled;
    }

    public void setStateEnabled(boolean stateEnabled) {
        this.stateEnabled = stateEnabled;
    }
}
