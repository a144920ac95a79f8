/*
 * Converts server effect parameters into the JSON layout the Lua light engine reads, builds small
 * colour themes from a raw RGB frame or from the converted defaults, and starts Lua effect runs on
 * LightEngineFacade instances. Each run builds a facade and adds it to facades. It then calls
 * initEngine, sets the colour listener, parses the params, sets the script, loads the engine and
 * starts a loop. The one-shot run is posted to RequestScheduler, while the real-time runs use the
 * caller's thread. stopAiLuaEffectLoop stops and unregisters the facades listed when it is called.
 */
package com.garnorex.ldslighteffect.serviceimpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.ColorUtils2;
import com.garnorex.ldslighteffect.LightEngineFacade;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.listener.LdsLeLuaRTOnAudio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

@Route(path = "/luaEffectService/luaEffect")
public class LuaEffectServiceImpl implements LuaEffectService {
    /**
     * Written by the run methods, from the caller's thread or a RequestScheduler thread, and
     * drained by stopAiLuaEffectLoop. A CopyOnWriteArrayList lets one thread add while another
     * iterates, without a ConcurrentModificationException.
     */
    public List<LightEngineFacade>facades=new CopyOnWriteArrayList<>();
    @Override
    public void init(Context context) {
        Timber.tag("BCDE").i("luaeffect init success");
    }


    /**
     * 把参数转为lua参数
     * @param jsonObject 包含effectModeParam的参数
     */
    @Override
    public JSONObject convertParamToLuaEngineParam(JSONObject jsonObject){
        try {
            // Returns null when effectModeParam is absent, and also when anything inside throws,
            // because the catch below swallows it and falls through to the final return. A type 3
            // or 4 defaultValue that isn't JSON array text makes the whole conversion null; the
            // bad param is not simply skipped.
            JSONObject effectModeParam = jsonObject.optJSONObject("effectModeParam");
            if (effectModeParam != null){
                JSONObject newEffectModeParam = new JSONObject();
                newEffectModeParam.put("applicationId",effectModeParam.optString("applicationId"));
                newEffectModeParam.put("minSdkVersion",effectModeParam.optInt("minSdkVersion"));
                newEffectModeParam.put("frameDuration",effectModeParam.optInt("frameDuration"));
                newEffectModeParam.put("version",effectModeParam.optString("version"));
                newEffectModeParam.put("script",effectModeParam.optString("script"));
                // Each accumulator is put into the result only once a param of its type appears. A
                // list holding only sliders yields sliderInt8 but no color, colorPalette or
                // framebuffer key. Re-putting on every match just stores the same growing array
                // again.
                JSONArray slider = new JSONArray();
                JSONArray color = new JSONArray();
                JSONArray colorPalette = new JSONArray();
                JSONArray colorBuffer = new JSONArray();
                JSONArray params = effectModeParam.optJSONArray("params");
                if (params != null){
                    for (int j = 0;j<params.length();j++){
                        JSONObject param = params.optJSONObject(j);
                        // A missing paramType reads as 0 and, like type 2, matches no branch, so
                        // that param is dropped.
                        int paramType = param.optInt("paramType");
                        String paramKey = param.optString("paramKey");
                        if (paramType == 1) {//滑动条
                            JSONObject demo1 = new JSONObject();
                            demo1.put("defaultValue",param.optInt("defaultValue"));
                            demo1.put("paramKey",paramKey);
                            demo1.put("minValue",param.optInt("minValue"));
                            demo1.put("maxValue",param.optInt("maxValue"));
                            slider.put(demo1);
                            newEffectModeParam.put("sliderInt8", slider);
                        }else if (paramType == 2) {
                            //光效
                        }else if (paramType == 3) {//color
                            // defaultValue arrives as JSON text and is parsed into a real nested
                            // array here. Type 5 below instead passes its defaultValue on
                            // unchanged as a string under colors.
                            JSONArray defaultValueJSONArray = new JSONArray(param.optString("defaultValue"));
                            log("解析color: defaultValueArray1:" +defaultValueJSONArray);
                            JSONObject demo1 = new JSONObject();
                            demo1.put("paramKey",paramKey);
                            demo1.put("defaultColor",defaultValueJSONArray );
                            color.put(demo1);
                            log("colorArray:"+demo1);
                            newEffectModeParam.put("color", color);
                        }else if (paramType == 4){//cpt
                            JSONArray defaultValueJSONArray = new JSONArray(param.optString("defaultValue"));
                            log("解析cpt: defaultValueArray:" +defaultValueJSONArray);
                            JSONObject demo1 = new JSONObject();
                            demo1.put("paramKey",paramKey);
                            demo1.put("defaultCpt",defaultValueJSONArray );
                            colorPalette.put(demo1);
                            newEffectModeParam.put("colorPalette", colorPalette);
                            log("colorPalette:"+defaultValueJSONArray);
                        }else if (paramType == 5){//颜色缓冲区
                            JSONObject demo1 = new JSONObject();
                            demo1.put("paramKey",paramKey);
                            demo1.put("colors", param.optString("defaultValue"));
                            colorBuffer.put(demo1);
                            newEffectModeParam.put("framebuffer", colorBuffer);
                        }
                    }
                }
                log("newEffectModeParam:"+newEffectModeParam);
                return newEffectModeParam;
            }
        }catch (Exception e){

        }
        return  null;
    }

    @Override
    public void unInit() {
    }

    public void log(String string) {
        Timber.tag("LuaEffectServiceImpl").i(string);
    }

    @Override
    public void handleData(Activity activity, String token, String macCode, String effectModeParam) {
    }
    /**
     * 停止所有ai流程
     */
    @Override
    public void stopAiLuaEffectLoop() {
        // The loop walks the snapshot taken when it begins, so removing the current facade is
        // allowed and skips no entry. A facade added by another thread during the loop is not
        // stopped by this call.
        for(LightEngineFacade facade:facades){
        facade.stopLoop();
        facades.remove(facade);
        }
    }
    /**
     * 提取的颜色主题列表[color(uint8)]
     */
    @Override
    public List getThemeByFrameData(byte[] frame) {
        // The frame is a flat run of r,g,b bytes; a null frame or a length not divisible by 3
        // yields an empty list. For a 12-byte frame, pixelCount is 4 and i visits 0, 3, 6 and 9.
        if (frame != null && frame.length % 3 == 0) {
            List<Integer> result = new ArrayList<>();
            int pixelCount = frame.length / 3;
            Set<Integer> sets = new HashSet<>();
            for (int i = 0; i < pixelCount * 3; i = i + 3) {
                // Masking with 0xff turns Java's signed bytes into 0 to 255, so a byte of -1
                // becomes 255.
                int color = Color.rgb(frame[i] & 0xff, frame[i + 1] & 0xff, frame[i + 2] & 0xff);
                boolean containsSimilarColor = false;
                for (int set : sets) {
                    if (ColorUtils2.isSimilarColor(color, set, 15, 0.15f, 0.15f)) {
                        containsSimilarColor = true;
                        break;
                    }
                }
                // A colour is kept only if isSimilarColor matched none already kept, and the set
                // add also rejects an exact repeat. Kept colours stay in first-seen order.
                if (!containsSimilarColor && sets.add(color)) {
                    result.add(color);
                }
                // Scanning stops at the sixth kept colour, so later pixels are never examined.
                if (result.size() >= 6) {
                    return result;
                }
            }
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * 从默认调色板（为空时从默认颜色）提取的颜色主题列表[color(uint8)]
     */
    @Override
    public List getThemeDefaultColors(JSONObject effectModeParam) {
        // Expects the object produced by convertParamToLuaEngineParam. Any exception, such as a
        // palette stop with fewer than four numbers, is logged, and the colours collected before
        // it are returned.
        List<Integer> result = new ArrayList<>();
        try {
            JSONArray colorPalette = effectModeParam.optJSONArray("colorPalette");
            if (colorPalette != null) {
                for (int i = 0; i < colorPalette.length(); i++) {
                    JSONObject jsonObject = colorPalette.optJSONObject(i);
                    String paramKey = jsonObject.optString("paramKey");
                    JSONArray defaultCpt = jsonObject.optJSONArray("defaultCpt");
                    if (defaultCpt != null) {
                        for (int j = 0; j < defaultCpt.length(); j++) {
                            JSONArray defaultCptcolor = defaultCpt.optJSONArray(j);
                            // Channels sit at indexes 1 to 3 of each stop, and index 0 is not read
                            // here; for example, [0,255,128,0] gives Color.rgb(255,128,0). Stops
                            // from every palette are collected.
                            result.add(Color.rgb(defaultCptcolor.getInt(1), defaultCptcolor.getInt(2), defaultCptcolor.getInt(3)));
                        }
                    }
                }
            }
            // Single colour params are read only when no palette gave a colour.
            if (result.isEmpty()) {
                JSONArray colors = effectModeParam.optJSONArray("color");
                if (colors != null) {
                    for (int i = 0; i < colors.length(); i++) {
                        JSONObject jsonObject = colors.optJSONObject(i);
                        // one colour [r,g,b] a colour parameter, as the engine reads it
                        JSONArray defaultColor = jsonObject.optJSONArray("defaultColor");
                        if (defaultColor != null) {
                            result.add(Color.rgb(defaultColor.getInt(0), defaultColor.getInt(1), defaultColor.getInt(2)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("getThemeColors exception:" + e.getMessage());
        }
        return result;
    }

    @Override
    public void runLuaEffectOneLoop(int length, JSONObject params, String luaScript, OnColorChangeListener onColorChangeListener) {
        // Returns at once; setup and the single loop run on a RequestScheduler thread, and colours
        // reach the listener from there.
        RequestScheduler.INSTANCE.execute(() -> runEffectLoop(length, params, onColorChangeListener, luaScript));
    }

    private void runEffectLoop(int length,JSONObject params, OnColorChangeListener onColorChangeListener, String luaScript) {

        // The frame cap is maxFrameCount from params, or 10000 when that key is absent. The facade
        // is registered before it starts, so stopAiLuaEffectLoop can reach it while it runs.
        LightEngineFacade  lightEngineFacadetem = new LightEngineFacade(length,length,params.optInt("maxFrameCount",10000));
        facades.add(lightEngineFacadetem);
        lightEngineFacadetem.initEngine();
        lightEngineFacadetem.setOnColorChangeListener(onColorChangeListener);
        lightEngineFacadetem.parseEngineParams(params.toString());
        lightEngineFacadetem.setLuaScript(luaScript);
        lightEngineFacadetem.loadLuaEngine(false);
        lightEngineFacadetem.startOnceLoop();
    }

    /**
     * 运行流程，灯数量，灯效参数，灯效脚本，帧频回调
     * */
    @Override
    public void runLuaEffectRealTime(int length, JSONObject params, String luaScript, OnColorChangeListener onColorChangeListener) {
        // Unlike the one-shot run, setup and startLoop happen on the caller's thread, and the
        // third constructor argument is 0.
        log("执行在线程:"+Thread.currentThread().getName());
        LightEngineFacade  lightEngineFacadetem = new LightEngineFacade(length,length,0);
        facades.add(lightEngineFacadetem);
        lightEngineFacadetem.initEngine();
        lightEngineFacadetem.setOnColorChangeListener(onColorChangeListener);
        lightEngineFacadetem.parseEngineParams(params.toString());
        lightEngineFacadetem.setLuaScript(luaScript);
        lightEngineFacadetem.loadLuaEngine(false);
        lightEngineFacadetem.startLoop();
    }


    @Override
    public void runLuaMusicEffectRealTime(int length, JSONObject params, String luaScript, LdsLeLuaRTOnAudio luaRTOnAudio, OnColorChangeListener onColorChangeListener) {
        log("执行在线程:"+Thread.currentThread().getName());
        LightEngineFacade  lightEngineFacadetem = new LightEngineFacade(length,length,0);
        facades.add(lightEngineFacadetem);
        lightEngineFacadetem.initEngine();
        lightEngineFacadetem.setOnColorChangeListener(onColorChangeListener);
        lightEngineFacadetem.parseEngineParams(params.toString());
        lightEngineFacadetem.setLuaScript(luaScript);
        // Same sequence as runLuaEffectRealTime, except that the engine is loaded with
        // luaRTOnAudio attached.
        lightEngineFacadetem.loadLuaEngineWithAudio(false,luaRTOnAudio);
        lightEngineFacadetem.startLoop();
    }

}
