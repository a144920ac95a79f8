/*
 * Runnable that sends startBLEMeshFrames with the session id, pixel count and current frame
 * duration; BleMeshFramesCallback may post this same instance again on timeout.
 */
package fendevex.luaeffect;

import fendevex.SIGMesh;

class BleMeshFramesTask extends LuaEffectHelper.StartBleMeshFramesTask {
    final LoopFramesListener frames;

    BleMeshFramesTask(LoopFramesListener frames) {
        this.frames = frames;
    }

    public void run() {
        LuaEffectHelper.log("startBLEMeshFrames");
        SIGMesh.getInstance().startBLEMeshFrames(this.frames.session.sessionId, this.frames.session.task.param.pixelCount, this.frames.session.task.param.frameDuration, new BleMeshFramesCallback(this));
    }
}
