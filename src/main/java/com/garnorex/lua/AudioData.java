package com.garnorex.lua;

/**
 * One audio feature frame (30 ms of audio) for the lights' rhythm: what the UDP sender packs as a
 * 22-byte TLV value (type, index, feature, level, enabled, extra) and what the sender's pacing uses
 * (priority: lower value goes first, key frames are never dropped, pts once stamped).
 */
public class AudioData {
    public byte type;
    public byte index;
    public int feature;
    public byte level;
    public boolean enabled;
    /** The rest of the 22-byte value (at most 16 bytes). */
    public byte[] extra = new byte[0];

    public byte priority;
    public boolean keyFrame;
    public long pts;
    public boolean ptsAssigned;
}
