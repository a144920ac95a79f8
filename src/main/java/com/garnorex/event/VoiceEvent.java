/*
 * Holds a volume, a decibel value and a crest flag as public fields that the constructor sets.
 */
package com.garnorex.event;

public class VoiceEvent {

    public double volume;

    public double db;

    public boolean isCrest;

    public VoiceEvent(double volume, double db, boolean isCrest) {
        this.volume = volume;
        this.db = db;
        this.isCrest = isCrest;
    }
}
