// Stand-in for ffmpeg-kit's StatisticsCallback (the app passes it as a lambda).
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(w statistics);
}
