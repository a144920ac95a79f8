// Stand-in for ffmpeg-kit's ReturnCode: the exit value of a session (0 = success).
package com.arthenica.ffmpegkit;

public class v {

    private final int value;

    v(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
