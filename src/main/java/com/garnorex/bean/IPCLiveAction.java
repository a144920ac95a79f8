/*
 * The setters only store a flag. A page that changes several flags calls notifyChangeObservers
 * once afterwards, and each observer receives this object as the update argument and reads the
 * flags it needs. startRecordTimer and stopRecordTimer differ: they set the recording flag and
 * notify by themselves.
 */
package com.garnorex.bean;

import android.content.Context;

import java.util.Observable;

/**
 * State of the live controls. The control views observe it; the page changes a flag and then calls
 * notifyChangeObservers.
 */
public class IPCLiveAction extends Observable {

    private boolean alarm;
    private boolean lightOn;
    private boolean mute;
    private boolean recording;
    private boolean talking;
    private boolean trackingMode;
    private boolean focusing;
    private boolean fullScreen;
    private boolean pathOn;
    /**
     * The only flag that starts true; every other flag starts false.
     */
    private boolean turnOnOff = true;
    private boolean wide;
    /**
     * Epoch milliseconds, set at each recording start; stopRecordTimer leaves it alone, so it
     * keeps the last start time.
     */
    private long recordStartTime;

    public IPCLiveAction(Context context) {
    }

    public void notifyChangeObservers() {
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears that mark after notifying, so every notify needs its own setChanged.
        setChanged();
        notifyObservers(this);
    }

    public boolean isAlarm() { return alarm; }
    public boolean isLightOn() { return lightOn; }
    public boolean isMute() { return mute; }
    public boolean isRecording() { return recording; }
    public boolean isTalking() { return talking; }
    public boolean isTrackingMode() { return trackingMode; }
    public boolean isFocusing() { return focusing; }
    public boolean isFullScreen() { return fullScreen; }
    public boolean isPathOn() { return pathOn; }
    public boolean isTurnOnOff() { return turnOnOff; }
    public boolean isWide() { return wide; }
    public void setAlarm(boolean alarm) { this.alarm = alarm; }
    public void setFocusing(boolean focusing) { this.focusing = focusing; }
    public void setFullScreen(boolean fullScreen) { this.fullScreen = fullScreen; }
    public void setLightOn(boolean lightOn) { this.lightOn = lightOn; }
    public void setMute(boolean mute) { this.mute = mute; }
    public void setPathOn(boolean pathOn) { this.pathOn = pathOn; }
    public void setTalking(boolean talking) { this.talking = talking; }
    public void setTrackingMode(boolean trackingMode) { this.trackingMode = trackingMode; }
    public void setTurnOnOff(boolean turnOnOff) { this.turnOnOff = turnOnOff; }
    public void setWide(boolean wide) { this.wide = wide; }

    /** Recording starts: the controls show it, and the time since now. */
    public void startRecordTimer() {
        recording = true;
        // Elapsed time is derived as now minus this value; a start at 10,000 ms read at 75,000 ms
        // gives 65 s.
        recordStartTime = System.currentTimeMillis();
        notifyChangeObservers();
    }

    public void stopRecordTimer(boolean saved) {
        recording = false;
        notifyChangeObservers();
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }
}
