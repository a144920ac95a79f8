/*
 * Callback for startPrepareFrames. Success records the packet start time and sends packet 0, after
 * which sendPacket schedules the rest. Failure ends the session: it logs whether stop or a newer
 * launch caused it, removes the log buffer, clears the fade-out flag and its timer, and reports
 * the device's code.
 */
package fendevex.luaeffect;

import fendevex.callback.MeshCustomcmdCallback;

class StartPrepareFramesCallback extends MeshCustomcmdCallback {
    final LoopFramesListener frames;
    final int pkgSize;
    final int totalSize;

    StartPrepareFramesCallback(LoopFramesListener frames, int pkgSize, int totalSize) {
        this.frames = frames;
        this.pkgSize = pkgSize;
        this.totalSize = totalSize;
    }

    public void onSuccess(Object obj) {
        this.frames.session.task.helper.appendLog(this.frames.session.sessionId, "startPrepareFrames success");
        // Read by the last packet's callback to measure the packet phase.
        this.frames.prepareTimestamp = System.currentTimeMillis();
        this.frames.sendPacket(this.frames.frameData, 0, this.pkgSize, this.totalSize, this.frames.session.task.param);
    }

    public void onFail(int code, String desc, Object obj) {
        String logs;
        if (this.frames.session.isStale()) {
            SessionStartCallback staleSession = this.frames.session;
            // curSessionId is -1 only after stop; any other mismatch means a newer start.
            staleSession.task.helper.appendLog(staleSession.sessionId, this.frames.session.task.helper.curSessionId == -1 ? "中途停止灯效" : "切换灯效,中止启动流程");
        } else {
            SessionStartCallback failedSession = this.frames.session;
            failedSession.task.helper.appendLog(failedSession.sessionId, "startPrepareFrames fail code:" + code + ",response:" + obj);
        }
        // The report carries the device's code even for a stale session, unlike the -2 that
        // sendPacket reports.
        StringBuffer stringBuffer = this.frames.session.task.helper.logBuffersMap.get(String.valueOf(this.frames.session.sessionId));
        this.frames.session.task.helper.logBuffersMap.remove(String.valueOf(this.frames.session.sessionId));
        this.frames.session.task.helper.isDuring30Seconds = false;
        this.frames.session.task.helper.handler.removeCallbacks(this.frames.session.task.helper.completeEffectTask);
        SessionStartCallback session = this.frames.session;
        int sessionId = session.sessionId;
        LuaEffectParamWrapper luaEffectParamWrapper = session.task.param;
        String summary = this.frames.deviceSummary;
        String frameDataHex = this.frames.frameDataHex;
        String effectParamStr = this.frames.session.task.effectParamStr;
        if (stringBuffer != null) {
            logs = stringBuffer.toString();
        } else {
            logs = "";
        }
        LuaEffectReporter.reportLuaEffect(code, sessionId, 0, 0, luaEffectParamWrapper, summary, effectParamStr, frameDataHex, logs);
    }
}
