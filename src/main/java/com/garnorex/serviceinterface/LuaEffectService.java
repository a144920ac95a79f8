package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.serviceinterface.listener.LdsLeLuaRTOnAudio;

import java.util.List;

import org.json.JSONObject;

/**
 * 说明：LUA特效运行接口
 */
public interface LuaEffectService extends IProvider, LDSService {
    /**
     * Used by all three runLua methods. handleData in this interface takes the Activity before
     * type, unlike the other bridge services.
     */
    interface OnColorChangeListener {
        //每循环完一次更新一次回调一次
        void onOnceLoopFramesComplete(byte[] frameData);
        /**
         * Error codes are plain ints. Frame bytes from onOnceLoopFramesComplete have the form
         * getThemeByFrameData accepts.
         */
        void onRunNextFrameFail(int errorCode);
    }
    /**
     * 运行AI灯Lua特效一次
     * 此方法主要用于展示共存氛围灯效果
     * 你需要手动停止循环
     * @param effect    特效数字
     * @param params    特效参数
     * @param ldsIotId    设备唯一标识
     * @param listener  当一轮动画播放完成时回调，可以再启动下一轮循环或跳转到其他颜色
     */
    void runLuaEffectOneLoop(int effect, JSONObject params, String ldsIotId, OnColorChangeListener listener);

    /**
     * 停止运行AI灯Lua特效循环线程
     */
    void stopAiLuaEffectLoop();

    /**
     * 运行AI灯Lua特效实时模式
     * 此方法主要用于显示AI灯详情页面动画效果
     * 你需要手动释放EffectView否则它将一直占用资源
     * @param effect    特效数字
     * @param params    特效参数
     * @param ldsIotId    设备唯一标识
     * @param listener  每运行一下执行的流程回调
     */
    void runLuaEffectRealTime(int effect, JSONObject params, String ldsIotId, OnColorChangeListener listener);

    /**
     * 处理个UI特效数据
     * @param params    特效参数
     */
    JSONObject convertParamToLuaEngineParam(JSONObject params);

    /**
     * 运行AI灯Lua音乐特效 PC端屏幕取色
     * 此方法主要用于显示Human Music效果和无线音频效果
     * 你需要手动释放EffectView 否则它将一直占用资源
     * @param luaEffectNumber    特效数字
     * @param params    特效参数
     * @param ldsIotId    设备唯一标识
     * @param audioListener  音频输入代理
     * @param listener  每运行一下执行的流程回调
     */
    void runLuaMusicEffectRealTime(int luaEffectNumber, JSONObject params, String ldsIotId, LdsLeLuaRTOnAudio audioListener,OnColorChangeListener listener);

    /**
     * 获取6个默认颜色
     */
    List<Integer> getThemeDefaultColors(JSONObject param);

    /**
     * 获取某一帧sunny模式
     */
    List<Integer> getThemeByFrameData(byte[] frameData);

    /**
     * 处理H5调用经过桥传回的数据
     * @param type      功能
     * @param _this     Activity
     * @param data      数据
     * @param callbackid    回调事件
     */
    void handleData(Activity _this, String type, String data, String callbackid);
}
