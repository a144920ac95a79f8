package com.garnorex.widget.dailylight.activity;

/**
 * The two kinds of list: rooms or devices.
 */
public enum ListType {
    ROOM,
    DEVICE
}
