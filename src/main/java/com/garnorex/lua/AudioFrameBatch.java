package com.garnorex.lua;

import java.util.List;

/** The audio frames sent in one packet, with the packet's timestamp (pts, ms). */
public class AudioFrameBatch {
    public List<AudioData> audioList;
    public long timestamp;

    public AudioFrameBatch(List<AudioData> audioList) {
        this.audioList = audioList;
    }
}
