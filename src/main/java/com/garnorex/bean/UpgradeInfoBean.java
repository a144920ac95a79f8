/*
 * Read-only holder: each field has a getter but no setter, so open starts false and the strings
 * null.
 */
package com.garnorex.bean;

/**
 * Firmware upgrade info of a camera.
 */
public class UpgradeInfoBean {

    private boolean open;
    private String title;
    private String context;
    private String partSplit;

    public boolean isOpen() { return open; }
    public String getTitle() { return title; }
    public String getContext() { return context; }
    public String getPartSplit() { return partSplit; }
}
