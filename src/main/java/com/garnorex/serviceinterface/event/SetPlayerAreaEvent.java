package com.garnorex.serviceinterface.event;

/**
 * Vertical band of the web view (minY..maxY) that the video player covers.
 */
public class SetPlayerAreaEvent {

    private final int minY;
    private final int maxY;

    public SetPlayerAreaEvent(int minY, int maxY) {
        this.minY = minY;
        this.maxY = maxY;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }
}
