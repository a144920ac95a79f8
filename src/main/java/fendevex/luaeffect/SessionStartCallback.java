/*
 * Callback for startSCR, the first launch step, holding the session id that later steps compare
 * against the helper's current one. Success asks the Lua service for one loop of frames, handled
 * by a new LoopFramesListener.
 */
package fendevex.luaeffect;

class SessionStartCallback extends LuaEffectHelper.StartSCRCallback {
    final LuaEffectHelper.StartSCRTask task;

    SessionStartCallback(LuaEffectHelper.StartSCRTask startSCRTask, int sessionId, long startTimestamp) {
        super(sessionId, startTimestamp);
        this.task = startSCRTask;
    }

    /**
     * Stale once start opens a newer session or stop sets curSessionId to -1.
     */
    public boolean isStale() {
        return this.sessionId != this.task.helper.curSessionId;
    }

    public void onSuccess(Object obj) {
        this.task.helper.appendLog(this.sessionId, "startSCR success");

        //Step2、读取本地支持的灯效脚本
        this.task.helper.getService().runLuaEffectOneLoop(this.task.param.pixelCount,
                this.task.param.luaEngineParam, this.task.param.luaEngineParam.optString("script"), new LoopFramesListener(this));

    }

    public void onFail(int code, String msg, Object obj) {
        // A stale session reports -2 and keeps the fade-out flag; otherwise the first failure
        // retries and the second reports the device's code.
        if (isStale()) {
            this.task.helper.appendLog(this.sessionId, "切换灯效,中止启动流程");
            StringBuffer stringBuffer = this.task.helper.logBuffersMap.get(String.valueOf(this.sessionId));
            this.task.helper.logBuffersMap.remove(String.valueOf(this.sessionId));
            LuaEffectReporter.reportLuaEffect(-2, this.sessionId, 0, 0, this.task.param, "", this.task.effectParamStr, "", stringBuffer != null ? stringBuffer.toString() : "");
        } else if (this.task.hasRetry) {
            this.task.helper.appendLog(this.sessionId, "startSCR fail:" + code + ",msg:" + msg);
            StringBuffer stringBuffer2 = this.task.helper.logBuffersMap.get(String.valueOf(this.sessionId));

            LuaEffectHelper.log("startSCR fail, logbuffer:"+stringBuffer2.toString());

            this.task.helper.logBuffersMap.remove(String.valueOf(this.sessionId));
            this.task.helper.handler.removeCallbacks(this.task.helper.completeEffectTask);
            this.task.helper.isDuring30Seconds=false;
            LuaEffectReporter.reportLuaEffect(code, this.sessionId, 0, 0, this.task.param, "", this.task.effectParamStr, "", stringBuffer2.toString());
        } else {
            // The retry runs startSCR again at once with a new callback on the same task, so
            // hasRetry stays set for it.
            this.task.hasRetry = true;
            this.task.run();
        }
    }
}
