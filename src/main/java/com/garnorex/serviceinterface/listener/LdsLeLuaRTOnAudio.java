package com.garnorex.serviceinterface.listener;

/**
 * Audio input of a music Lua effect. The light engine hands it to the script as its audio
 * object: scripts call audio.getSamplePeak() each frame and audio.setIntensity(n) on setup.
 */
public interface LdsLeLuaRTOnAudio {
    /** 1 when the current audio sample is a peak, else 0. */
    int getSamplePeak();

    /** Sensitivity set by the effect, 1..100. */
    void setIntensity(int intensity);
}
