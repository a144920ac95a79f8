// Stand-in for ffmpeg-kit's SessionState (obfuscated: a() = the state's value, b = COMPLETED).
package com.arthenica.ffmpegkit;

public class t {

    static final int RUNNING = 1;
    static final int FAILED = 2;
    public static final int b = 3;

    private final int value;

    t(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }

    @Override
    public String toString() {
        return value == b ? "COMPLETED" : value == FAILED ? "FAILED" : "RUNNING";
    }
}
