// Stand-in for ffmpeg-kit's FFmpegSession (obfuscated: j() = failStackTrace, m() = state,
// n() = returnCode); filled in by the f stand-in when its copy ends.
package com.arthenica.ffmpegkit;

public class g {

    private volatile t state = new t(t.RUNNING);
    private volatile v returnCode;
    private volatile String failStackTrace;

    void finish(int state, int returnCode, String failStackTrace) {
        this.returnCode = new v(returnCode);
        this.failStackTrace = failStackTrace;
        this.state = new t(state);
    }

    public String j() {
        return failStackTrace;
    }

    public t m() {
        return state;
    }

    public v n() {
        return returnCode;
    }
}
