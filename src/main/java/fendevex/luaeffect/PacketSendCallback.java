/*
 * Handles the acknowledgement of one prepareRGB565Frames packet. Failure resends the same packet.
 * Success on the last packet sends runBLEMeshFrames once more, stores how long the packets took on
 * the start task and posts it; success on any other packet ends the session with report -1.
 */
package fendevex.luaeffect;

class PacketSendCallback extends LuaEffectHelper.PrepareRGB565FramesCallback {
    final LoopFramesListener frames;
    final boolean isLast;
    final LuaEffectParamWrapper param;
    /**
     * The array the packet was cut from, kept with the size values so a resend cuts the same
     * bytes.
     */
    final byte[] bytes;
    final int pkgSize;
    final int totalSize;

    PacketSendCallback(LoopFramesListener frames, int pkgIndex, boolean isLast, LuaEffectParamWrapper luaEffectParamWrapper, byte[] bytes, int pkgSize, int totalSize) {
        super(pkgIndex);
        this.frames = frames;
        this.isLast = isLast;
        this.param = luaEffectParamWrapper;
        this.bytes = bytes;
        this.pkgSize = pkgSize;
        this.totalSize = totalSize;
    }

    public void onSuccess(Object obj) {
        String logs;
        // A success arriving for a packet other than the last ends the session here: the log
        // buffer is removed, the fade-out flag and its timer are cleared, and -1 is reported.
        if (!this.isLast) {
            SessionStartCallback session = this.frames.session;
            session.task.helper.appendLog(session.sessionId, "prepareRGB565Frames success but not last packet");
            StringBuffer stringBuffer = this.frames.session.task.helper.logBuffersMap.get(String.valueOf(this.frames.session.sessionId));
            this.frames.session.task.helper.logBuffersMap.remove(String.valueOf(this.frames.session.sessionId));
            this.frames.session.task.helper.isDuring30Seconds = false;
            this.frames.session.task.helper.handler.removeCallbacks(this.frames.session.task.helper.completeEffectTask);
            SessionStartCallback reportSession = this.frames.session;
            int sessionId = reportSession.sessionId;
            LuaEffectParamWrapper luaEffectParamWrapper = this.param;
            String summary = this.frames.deviceSummary;
            String effectParamStr = this.frames.session.task.effectParamStr;
            String frameDataHex = this.frames.frameDataHex;
            if (stringBuffer != null) {
                logs = stringBuffer.toString();
            } else {
                logs = "";
            }
            LuaEffectReporter.reportLuaEffect(-1, sessionId, 0, 0, luaEffectParamWrapper, summary, effectParamStr, frameDataHex, logs);
            return;
        }
        SessionStartCallback lastSession = this.frames.session;
        lastSession.task.helper.appendLog(lastSession.sessionId, "prepareRGB565Frames success");
        // Milliseconds since startPrepareFrames succeeded, just before packet 0 went out.
        long currentTimeMillis = System.currentTimeMillis() - this.frames.prepareTimestamp;
        // One more runBLEMeshFrames round; false means the session turned stale, reported as -2
        // without clearing the fade-out flag.
        if (!this.frames.sendBleMeshFrames(this.frames.frameData, 1)) {
            SessionStartCallback staleSession = this.frames.session;
            staleSession.task.helper.appendLog(staleSession.sessionId, "切换灯效,中止启动流程");
            StringBuffer stringBuffer = this.frames.session.task.helper.logBuffersMap.get(String.valueOf(this.frames.session.sessionId));
            this.frames.session.task.helper.logBuffersMap.remove(String.valueOf(this.frames.session.sessionId));
            SessionStartCallback reportSession = this.frames.session;
            int sessionId = reportSession.sessionId;
            LuaEffectParamWrapper luaEffectParamWrapper2 = this.param;
            String summary = this.frames.deviceSummary;
            String effectParamStr = this.frames.session.task.effectParamStr;
            String frameDataHex = this.frames.frameDataHex;
            if (stringBuffer != null) {
                logs = stringBuffer.toString();
            } else {
                logs = "";
            }
            LuaEffectReporter.reportLuaEffect(-2, sessionId, 0, 0, luaEffectParamWrapper2, summary, effectParamStr, frameDataHex, logs);
            return;
        }
        SessionStartCallback session = this.frames.session;
        session.task.helper.appendLog(session.sessionId, "start前补发runBLEMeshFrames成功");
        // Stored before posting so BleMeshFramesCallback can include it in its report.
        this.frames.bleMeshFramesTask.setPrepareRGB565FramesDuration(currentTimeMillis);
        this.frames.session.task.helper.handler.post(this.frames.bleMeshFramesTask);
    }

    /**
     * Resends the failed index at once with no count kept, so a packet is resent on each of its
     * failures; sendPacket still stops when the launch is stopped or stale.
     */
    public void onFail(int code, String msg, Object obj) {
        SessionStartCallback session = this.frames.session;
        session.task.helper.appendLog(session.sessionId, "prepareRGB565Frames fail pkgIndex:" + this.pkgIndex + ",code:" + code + ",msg:" + msg + ",重发第" + this.pkgIndex + "包");
        this.frames.sendPacket(this.bytes, this.pkgIndex, this.pkgSize, this.totalSize, this.param);
    }
}
