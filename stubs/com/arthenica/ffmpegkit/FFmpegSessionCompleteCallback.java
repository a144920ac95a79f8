// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback (the app passes it as a lambda).
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(g session);
}
