// Stand-in for ffmpeg-kit's MediaInformation (obfuscated: c() = streams).
package com.arthenica.ffmpegkit;

import java.util.List;

public class n {

    private final List<y> streams;

    n(List<y> streams) {
        this.streams = streams;
    }

    public List<y> c() {
        return streams;
    }
}
