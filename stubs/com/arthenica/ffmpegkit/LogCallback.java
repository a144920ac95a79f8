// Stand-in for ffmpeg-kit's LogCallback (the app passes it as a lambda).
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(k log);
}
