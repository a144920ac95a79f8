/*
 * Wraps a single public int, set by the constructor and still writable afterwards.
 */
package com.garnorex.event;

public class AlbumNumEvent {

    public int num;

    public AlbumNumEvent(int num) {
        this.num = num;
    }
}
