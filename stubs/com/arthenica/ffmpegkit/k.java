// Stand-in for ffmpeg-kit's Log: one log line of a session (obfuscated: b() = message).
package com.arthenica.ffmpegkit;

public class k {

    private final String message;

    k(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return "Log{message='" + message + "'}";
    }
}
