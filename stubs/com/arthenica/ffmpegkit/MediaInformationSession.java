// Stand-in for ffmpeg-kit's MediaInformationSession (obfuscated: v() = getMediaInformation).
package com.arthenica.ffmpegkit;

public class MediaInformationSession {

    private final n mediaInformation;

    MediaInformationSession(n mediaInformation) {
        this.mediaInformation = mediaInformation;
    }

    public n v() {
        return mediaInformation;
    }
}
