package com.garnorex.serviceinterface.event;

/**
 * From the video player: tag 1 blocks touches on the web view, any other value releases them.
 */
public class PlayerTouchEvent {

    private final int tag;

    public PlayerTouchEvent(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
