package com.garnorex.ldslighteffect;

import androidx.annotation.Keep;

import com.garnorex.serviceinterface.listener.LdsLeLuaRTOnAudio;

/**
 * LUA 运行时初始化时传入的配置项对象。
 * <p>
 * 包含像素数量、帧间隔、随机种子、高度以及音频回调等信息。
 * </p>
 */
public class LdsLeLuaRTInitParams {
    /** 每帧时间 */
    @Keep public int frame_duration;
    /** Pixel数量 */
    @Keep public int pixelCount;
    /** the first seed number */
    @Keep public int seed1;
    /** the second seed number */
    @Keep public int seed2;
    /** Height */
    @Keep public int height;
    /** Audio listener */
    @Keep public LdsLeLuaRTOnAudio onAudio;
    /** Audio object */
    @Keep public Object aud;

    /**
     * onAudio and aud are not set here and stay null until they are assigned directly.
     */
    public LdsLeLuaRTInitParams(int frame_duration, int pixelCount, int seed1, int seed2, int height) {
        this.frame_duration = frame_duration;
        this.pixelCount = pixelCount;
        this.seed1 = seed1;
        this.seed2 = seed2;
        this.height = height;
    }
}
