// Stand-in for ffmpeg-kit's Statistics (obfuscated: a() = time, the milliseconds of output
// written so far).
package com.arthenica.ffmpegkit;

public class w {

    private final double time;

    w(double time) {
        this.time = time;
    }

    public double a() {
        return time;
    }
}
