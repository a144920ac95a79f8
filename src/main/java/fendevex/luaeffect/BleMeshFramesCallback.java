/*
 * Receives the outcome of the startBLEMeshFrames command that ends a launch session. Success and
 * most failures finish the session the same way: log the result, take the session's log buffer out
 * of the helper map, clear the fade-out flag and its pending 30-second reset, then report through
 * LuaEffectReporter with the launch inputs, frame summary and collected logs. Code -1 instead
 * reposts the listener's BleMeshFramesTask on the main handler, so a timeout sends the command
 * again and leaves the buffer in place.
 */
package fendevex.luaeffect;

import fendevex.callback.MeshCustomcmdCallback;

class BleMeshFramesCallback extends MeshCustomcmdCallback {
    final BleMeshFramesTask task;

    BleMeshFramesCallback(BleMeshFramesTask task) {
        this.task = task;
    }

    public void onSuccess(Object obj) {
        this.task.frames.session.task.helper.appendLog(this.task.frames.session.sessionId, "startBLEMeshFrames success");
        // The buffer is read before it is removed so its text goes into the report; after removal,
        // appendLog calls for this session reach only Timber.
        StringBuffer bufferEnd = this.task.frames.session.task.helper.logBuffersMap.get(String.valueOf(this.task.frames.session.sessionId));
        this.task.frames.session.task.helper.logBuffersMap.remove(String.valueOf(this.task.frames.session.sessionId));
        // Clearing the flag and removing completeEffectTask together leave no pending reset for
        // this finished session.
        this.task.frames.session.task.helper.isDuring30Seconds = false;
        this.task.frames.session.task.helper.handler.removeCallbacks(this.task.frames.session.task.helper.completeEffectTask);
        int sessionId = this.task.frames.session.sessionId;
        // Elapsed time is now minus the session's startTimestamp value; the failure report below
        // passes 0 instead.
        long currentTimeMillis = System.currentTimeMillis() - this.task.frames.session.startTimestamp;
        SessionStartCallback session = this.task.frames.session;
        LuaEffectReporter.reportLuaEffect(200, sessionId, currentTimeMillis, this.task.prepareRGB565FramesDuration, session.task.param, this.task.frames.deviceSummary, this.task.frames.session.task.effectParamStr, this.task.frames.frameDataHex, bufferEnd != null ? bufferEnd.toString() : "");
    }

    public void onFail(int code, String msg, Object obj) {
        String fail;
        if (code == 1) {
            fail = "没有收到帧数据(0x91)";
        } else if (code == 2) {
            fail = "收到帧数据，但不完整(0x91)";
        } else if (code == 3) {
            fail = "没有收到 runBLEMeshFrames(0x93)";
        } else if (code == 4) {
            fail = "非代理转发节点";
        } else if (code == -1) {
            fail = "msg";
        } else {
            fail = "unknow(" + code + ")";
        }
        // A timeout retries by reposting the same task instance, which keeps its
        // prepareRGB565FramesDuration; no report is sent and no retry count is kept here.
        if(code==-1){//超时
            this.task.frames.session.task.helper.appendLog(this.task.frames.session.sessionId, "startBLEMeshFrames 超时，尝试重试");
            this.task.frames.session.task.helper.handler .post(this.task.frames.bleMeshFramesTask);
            return;
        }
        this.task.frames.session.task.helper.appendLog(this.task.frames.session.sessionId, "startBLEMeshFrames fail,code:" + code + ",desc:" + fail);
        StringBuffer bufferEnd = this.task.frames.session.task.helper.logBuffersMap.get(String.valueOf(this.task.frames.session.sessionId));
        this.task.frames.session.task.helper.logBuffersMap.remove(String.valueOf(this.task.frames.session.sessionId));
        this.task.frames.session.task.helper.isDuring30Seconds=false;
        this.task.frames.session.task.helper.handler.removeCallbacks(this.task.frames.session.task.helper.completeEffectTask);

        SessionStartCallback session = this.task.frames.session;
        LuaEffectReporter.reportLuaEffect(code, session.sessionId, 0, this.task.prepareRGB565FramesDuration, session.task.param, this.task.frames.deviceSummary, this.task.frames.session.task.effectParamStr, this.task.frames.frameDataHex, bufferEnd != null ? bufferEnd.toString() : "");
    }
}
