/*
 * Receives one loop of RGB888 frames from the Lua effect service and drives the upload to the
 * mesh. It converts the loop to RGB565, re-renders with slower frames while the data is over 7000
 * bytes, sends runBLEMeshFrames twice, then announces the packet layout with startPrepareFrames.
 * StartPrepareFramesCallback starts sendPacket at index 0, later packets follow on 50 ms timers,
 * and PacketSendCallback resends failed packets and, after the last one, sends runBLEMeshFrames
 * once more before posting the start task. The fields hold per-session data read by those
 * callbacks and by the final report.
 */
package fendevex.luaeffect;

import com.garnorex.base.utils.HexUtils;
import com.garnorex.serviceinterface.LuaEffectService;

import java.util.Arrays;

import fendevex.SIGMesh;

class LoopFramesListener implements LuaEffectService.OnColorChangeListener {
    /**
     * RGB565 bytes of the latest loop; after the last packet, PacketSendCallback sends
     * runBLEMeshFrames from this array.
     */
    byte[] frameData;
    /**
     * Set when startPrepareFrames succeeds, just before packet 0; the last packet's callback
     * measures the packet phase from it.
     */
    long prepareTimestamp;
    final SessionStartCallback session;
    /**
     * Created once per listener, so the first post and every timeout repost run the same object
     * and keep the duration stored on it.
     */
    public LuaEffectHelper.StartBleMeshFramesTask bleMeshFramesTask;
    String deviceSummary;
    /**
     * Hex of the raw RGB888 bytes before conversion, attached to the reports from this session.
     */
    String frameDataHex;

    LoopFramesListener(SessionStartCallback session) {
        this.session = session;
        this.bleMeshFramesTask = new BleMeshFramesTask(this);
    }

    private void sendNextPacket(byte[] frameData, int i, int pkgSize, int totalSize, LuaEffectParamWrapper param) {
        sendPacket(frameData, i + 1, pkgSize, totalSize, param);
    }

    /**
     * When stop has cleared isStarted this returns with no log or report; when a newer session or
     * stop has made this one stale it reports -2 with the collected logs and sends nothing,
     * without clearing the fade-out flag.
     */
    final void sendPacket(byte[] frameData, int i, int pkgSize, int totalSize, LuaEffectParamWrapper param) {
        if (!this.session.task.helper.isStarted) {
            return;
        }
        if (session.isStale()) {
            session.task.helper.appendLog(session.sessionId, "切换灯效,中止启动流程");
            StringBuffer stringBuffer = this.session.task.helper.logBuffersMap.get(String.valueOf(this.session.sessionId));
            this.session.task.helper.logBuffersMap.remove(String.valueOf(this.session.sessionId));
            SessionStartCallback session = this.session;
            int sessionId = session.sessionId;
            String summary = this.deviceSummary;
            String effectParamStr = session.task.effectParamStr;
            String hex = this.frameDataHex;
            String logs = "";

            if (stringBuffer != null) {
                logs = stringBuffer.toString();
            }
            LuaEffectReporter.reportLuaEffect(-2, sessionId, 0, 0, param, summary, effectParamStr, hex, logs);
            return;
        }
        // Packet bounds for pkgSize 218 and totalSize 500: i=0 copies bytes 0-218, i=1 copies
        // 218-436, i=2 copies 436-500 and is the last, since end equals totalSize.
        int end = Math.min((i + 1) * pkgSize, totalSize);
        byte[] pkgData = Arrays.copyOfRange(frameData, i * pkgSize, end);
        boolean isLast = end == totalSize;
        String pkgDataHex=HexUtils.toHex(pkgData);
        this.session.task.helper.appendLog(this.session.sessionId, "发送第" + i + "包数据" + (isLast ? "(发送最后一包)" : "") + ","+pkgDataHex);
        SIGMesh.getInstance().prepareRGB565Frames(i, pkgData, isLast, new PacketSendCallback(this, i, isLast, param, frameData, pkgSize, totalSize));

        // Later packets are timed, not chained to the previous acknowledgement, so several
        // prepareRGB565Frames calls can be in flight at once.
        if (!isLast) {
            this.session.task.helper.handler.postDelayed(() -> {
                LoopFramesListener.this.sendNextPacket(frameData, i, pkgSize, totalSize, param);
            }, 50);
        }
    }

    /**
     * rgb888转rgb565
     */
    public byte[] toRGB565(byte[] bytes) {
        // Each 3 input bytes become 2 output bytes, so the length is expected to be a multiple of
        // 3; the loop reads three bytes per step.
        int length = bytes.length;
        byte[] array = new byte[(length / 3) * 2];
        int arrayIndex = 0;
        int byteIndex = 0;
        while (byteIndex < length) {
            int red = bytes[byteIndex] & 0xFF;
            int green = bytes[byteIndex + 1] & 0xFF;
            int blue = bytes[byteIndex + 2] & 0xFF;

            // Nonzero channels too small to survive the shift are raised to the smallest value
            // that does, so dim colours stay lit: red 5 becomes 8, which keeps 1 after >>3.
            if (red >= 1 && red <= 7) {
                red = 8;
            }
            if (green >= 1 && green <= 3) {
                green = 4;
            }
            if (blue >= 1 && blue <= 7) {
                blue = 8;
            }

            // Packs 5-6-5 bits, high byte first: (255,128,0) gives 31<<11 | 32<<5 | 0 = 0xFC00,
            // stored as 0xFC then 0x00.
            int rgb565 = ((red >> 3 & 0x1F) << 11) | ((green >> 2 & 0x3F) << 5) | ((blue >> 3 & 0x1F));
            array[arrayIndex] = (byte) (rgb565 >> 8 & 0xFF);
            array[arrayIndex + 1] = (byte) (rgb565 & 0xFF);
            byteIndex += 3;
            arrayIndex += 2;
        }
        return array;
    }

    /**
     * 启动流程发送帧数据
     *
     * @param sendCount 发送次数
     */
    public boolean sendBleMeshFrames(byte[] frame, int sendCount) {
        // Frame count is bytes over 2 bytes per pixel per frame: 3000 bytes for 50 pixels gives
        // 30. Each of the sendCount rounds checks staleness first and returns false on a stale
        // session, otherwise sends runBLEMeshFrames with the frameDuration held in luaEngineParam
        // and sleeps 240 ms, blocking the calling thread.
        int length = frame.length;

        int pixelCount = session.task.param.pixelCount;
        int count = length / (pixelCount * 2);
        LuaEffectHelper.log("runBLEMeshFrames frameCount:" + count);

        for (int i = 0; i < sendCount; i++) {
            if (session.isStale()) {
                return false;
            }
            if (i == 0) {
                session.task.helper.appendLog(session.sessionId, "runBLEMeshFrames(分段协议)");
            }
            SIGMesh.getInstance().runBLEMeshFrames(session.sessionId, session.task.param.pixelIndexInterval, session.task.param.pixelIndexStart, session.task.param.pixelCount, session.task.param.luaEngineParam.optLong("frameDuration"), count, session.task.param.pixelIndexList);
            try {
                Thread.sleep(40 * 6);
            } catch (Exception e) {
            }
        }
        session.task.helper.appendLog(session.sessionId, "runBLEMeshFrames send success");
        return true;
    }


    @Override
    public void onOnceLoopFramesComplete(byte[] bytes) {
        // Called by the Lua service with a full loop, and called again after each re-render
        // started below.
        String lumaEffectHexStr = HexUtils.toHex(bytes);
        frameDataHex = lumaEffectHexStr;
        byte[] rgb565 = toRGB565(bytes);
        frameData = rgb565;
        int lengthRbg565=frameData.length;
        Integer MaxSize=7000;
        //适配降低帧率,太大就降帧率,直到300ms/帧
        if (lengthRbg565>MaxSize&&session.task.param.frameDuration<300) {
            try {
                // Each pass adds 50 ms and re-renders with this listener, which calls back here:
                // 200 ms becomes 250, then 300, where raising stops. maxFrameCount is recomputed
                // as the pixel-count duration times 1000 over the new frame duration. If anything
                // in the block throws, the current data is sent as is.
                session.task.param.frameDuration += 50;
                long currentLumaEffectMaxFrameNums=session.task.param.getDurationByPixelCount(session.task.param.pixelCount)*1000L/session.task.param.frameDuration;
                session.task.param.luaEngineParam.put("frameDuration",session.task.param.frameDuration);
                session.task.param.luaEngineParam.put("maxFrameCount",currentLumaEffectMaxFrameNums);
                session.task.helper.appendLog(session.sessionId, String.format("帧数据太大:%d byte,超过上限:%d byte,降低帧率为 %dms 最大帧数为%d:继续重试",frameData.length,MaxSize, session.task.param.frameDuration,currentLumaEffectMaxFrameNums));
                session.task.helper.getService().runLuaEffectOneLoop(session.task.param.pixelCount, session.task.param.luaEngineParam, session.task.param.luaEngineParam.optString("script"), this);
                return;
            }catch (Exception ignored){}
        }else if (frameData.length>MaxSize){
            // At 300 ms or more the oversized data is only logged and still sent.
            session.task.helper.appendLog(session.sessionId, String.format("帧数据太大:%d byte,超过上限:%d byte,已经降低帧率到300ms/帧了，下发灯效", frameData.length,MaxSize));
        }

        int frameCountRgb565=(frameData.length)/(session.task.param.pixelCount*2);
        deviceSummary = "设备数:"+session.task.param.originPixelCount+",分段后:"+session.task.param.pixelCount+"("+session.task.param.pixelIndexInterval+"),lua帧数据:"+frameCountRgb565+"帧-"+frameData.length+"Byte";

        //Step3.2 发送第一次runBLEMeshFrames 分段协议
        boolean isSend = sendBleMeshFrames(frameData, 2);
        // false means the session turned stale during the two runBLEMeshFrames rounds; it is
        // reported as -2 and nothing more is sent.
        if (!isSend) {
            session.task.helper.appendLog(this.session.sessionId, "切换灯效,中止启动流程");
            StringBuffer stringBuffer = this.session.task.helper.logBuffersMap.get(String.valueOf(this.session.sessionId));
            this.session.task.helper.logBuffersMap.remove(String.valueOf(this.session.sessionId));
            SessionStartCallback session = this.session;
            int sessionId = session.sessionId;
            LuaEffectParamWrapper param = session.task.param;
            String summary = this.deviceSummary;
            String effectParamStr = this.session.task.effectParamStr;
            String hex = this.frameDataHex;
            String logs = "";
            if (stringBuffer != null) {
                logs = stringBuffer.toString();
            }
            LuaEffectReporter.reportLuaEffect(-2, sessionId, 0, 0, param, summary, effectParamStr, hex, logs);
            return;
        }

        //计算帧数据总字节数,rgb565格式
        int dataSize = frameData.length;
        int pkgSize = 218;//每包字节数固定218
        // Rounded up so a partial tail gets its own packet: 5000 bytes over 218 gives 22.94, so 23
        // packets.
        int pkgCount = new Double(Math.ceil((dataSize * 1.0) / (pkgSize * 1.0))).intValue();//总包数

        // startPrepareFrames announces packet count, total size and packet size; its success
        // callback sends packet 0.
        LuaEffectHelper.log("startPrepareFrames dataSize总字节:"+dataSize+",pkgSize每包字节:218,pkgCount总包数:"+pkgCount);
        //Step4、准备帧数据
        SIGMesh.getInstance().startPrepareFrames(pkgCount, dataSize, pkgSize, new StartPrepareFramesCallback(this, pkgSize, dataSize));
    }

    @Override
    public void onRunNextFrameFail(int errorCode) {
        // A Lua rendering failure ends the session with the service's errorCode and an empty
        // device summary, clearing the fade-out flag and its timer.
        session.task.helper.appendLog(session.sessionId, "获取lua脚本帧数据失败,errorCode:" + errorCode);
        StringBuffer stringBuffer = session.task.helper.logBuffersMap.get(String.valueOf(session.sessionId));
        session.task.helper.logBuffersMap.remove(String.valueOf(session.sessionId));

        session.task.helper.isDuring30Seconds = false;
        session.task.helper.handler.removeCallbacks(session.task.helper.completeEffectTask);

        SessionStartCallback callback = session;
        LuaEffectReporter.reportLuaEffect(errorCode, callback.sessionId, 0, 0, callback.task.param, "", session.task.effectParamStr, frameDataHex, stringBuffer != null ? stringBuffer.toString() : "");
    }

}
