/*
 * Wraps one public boolean flag, set by the constructor and writable afterwards.
 */
package com.garnorex.event;

public class ShowQualityEvent {

    public boolean isShow;

    public ShowQualityEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
