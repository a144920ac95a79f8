/*
 * Drives a native Lua light-effect engine. JSON parameters and a script are pushed into a native
 * engine instance, and frames of per-LED RGB values are then pulled out either as one complete
 * loop or as a timed stream. Callers parse the parameters and set the script first. They then call
 * loadLuaEngine or loadLuaEngineWithAudio, which create the handle and set the initialized flag;
 * startOnceLoop and startLoop produce frames only after that. Frames reach the registered listener
 * as clamped RGB bytes, and startLoop keeps scheduling runs on the main-thread handler until
 * stopLoop clears them.
 */
package com.garnorex.ldslighteffect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.garnorex.base.utils.HexUtils;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.listener.LdsLeLuaRTOnAudio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class LightEngineFacade implements OnColorChangeSource {
    static {
        // Loads the native library when the class is first initialised, so every native method
        // below is bound before any instance can call it.
        System.loadLibrary("lds_lightengine");
    }

    /**
     * The constructor replaces this default only with a positive outFrames.
     */
    private int maxFrames = 10000;  // 最大扫描帧数

    /**
     * Returns the native engine handle, or 0 on failure; every other native call takes this
     * handle, and as the code checks them, 0 means success.
     */
    public native long lds_leluart_init(LdsLeLuaRTInitParams ldsLeLuaRTInitParams); // 创建引擎实例

    public native int lds_leluart_load_script(long engineHandle, String code);  // 加载lua脚本内容

    public native int lds_leluart_set_param_int(long engineHandle, String paramKey, int value); // 设置滑块参数int8值

    public native int lds_leluart_set_param_cpt(long engineHandle, String paramKey, LdsLeLuaRTCpt[] cpts); // 设置调色板参数

    public native int lds_leluart_set_param_color(long engineHandle, String paramKey, LdsLeLuaRTColor ldsLeLuaRTColor); // 设置颜色参数

    public native int lds_leluart_set_param_fb(long engineHandle, String paramKey, byte[] colors); // 设置framebuffer参数

    public native int lds_leluart_set_framebuffer_order(long engineHandle, byte[] framebuffer_order);    // 设置pixelOrder映射

    public native int lds_leluart_run_init(long engineHandle);  // 运行初始化

    public native int lds_leluart_run_get_manifest(long engineHandle, LdsLeLuaRTManifest LdsLeLuaRTManifest); // 获取manifest

    /**
     * Fills pts[0] with the frame timestamp and colors with len ints, three per LED, which the
     * code reads as r, g, b.
     */
    public native int lds_leluart_run_next_frame(long engineHandle, int[] pts, int[] colors, int len); // 运行下一帧数据获取

    /**
     * Stays 0 until an init succeeds; setPixelOrder checks this before calling into native code.
     */
    private long engineHandle;

    /**
     * 解析对象
     */
    private EngineParam engineParam;

    /**
     * Lua脚本内容（无注释）
     */
    private String luaScript;

    /**
     * Bound to the main looper, so the startLoop runnable and its listener callbacks run on the
     * main thread.
     */
    private Handler handler;

    /**
     * True only after run_init returned 0 on the current handle; both start methods refuse to
     * produce frames without it.
     */
    private boolean initialized = false;

    /**
     * Checked at the start of every scheduled run, so the frame chain ends once stopLoop clears
     * it, even if a run was already executing.
     */
    private final AtomicBoolean loopRunning = new AtomicBoolean(false);

    /**
     * 灯珠数量
     */
    private int pixelCount;

    private LuaEffectService.OnColorChangeListener colorChangeListener;

    /**
     * Fixes the LED count that sizes every frame buffer and the init params; an outFrames of 0 or
     * less keeps the 10000-frame cap.
     */
    public LightEngineFacade(int board_id, int pixelCount, int outFrames) {
        handler = new Handler(Looper.getMainLooper());
        this.pixelCount = pixelCount;
        if (outFrames > 0) {
            this.maxFrames = outFrames;
        }
    }

    /**
     * Only logs; the engine itself is created in the load methods.
     */
    public void initEngine() {
        log("initEngine");
    }

    /**
     * Requires parseEngineParams and setLuaScript first, otherwise it returns without creating an
     * engine. Pixel order and variable params are applied to the fresh handle before the script is
     * loaded and run_init executes. initialized becomes true only when run_init returns 0, and
     * skipScript omits the script load but still runs init.
     */
    public void loadLuaEngine(boolean skipScript) {
        log("loadLuaEngine");
        if (engineParam != null && !TextUtils.isEmpty(luaScript)) {
            LdsLeLuaRTInitParams ldsLeLuaRTInitParams = new LdsLeLuaRTInitParams(engineParam.frameDuration, pixelCount, 0, 0, engineParam.height);
            engineHandle = lds_leluart_init(ldsLeLuaRTInitParams);
            // On failure the handle stays 0 and initialized keeps its earlier value.
            if (engineHandle == 0) {
                log("init luaEngine fail, param frameDuration:" + engineParam.frameDuration
                        + ",pixelCount:" + pixelCount + ",seed:" + 0);
                return;
            }
            if (engineParam.pixelOrderData != null) {
                setPixelOrder(engineParam.pixelOrderData);
            }
            //load params
            setVariableParams();

            if (!skipScript) {
                int loadRet = lds_leluart_load_script(engineHandle, luaScript);
                log("lds_leluart_load_script result:" + loadRet + ",luaWithoutComment length:"
                        + luaScript.length() + ",luaWithoutComment:" + luaScript);
                // A failed load clears initialized and skips run_init, so neither start method
                // will run frames.
                if (loadRet != 0) {
                    initialized = false;
                    return;
                }
            }

            int initRet = lds_leluart_run_init(engineHandle);
            initialized = initRet == 0;
            log("lds_leluart_run_init result:" + initRet);
        }
    }

    /**
     * Follows the same sequence as loadLuaEngine, except that the audio callback is stored in both
     * init-param fields before the engine is created, so the native side receives it at init time.
     */
    public void loadLuaEngineWithAudio(boolean skipScript, LdsLeLuaRTOnAudio onAudio) {
        log("loadLuaEngine onAudio");
        if (engineParam != null && !TextUtils.isEmpty(luaScript)) {
            LdsLeLuaRTInitParams ldsLeLuaRTInitParams = new LdsLeLuaRTInitParams(engineParam.frameDuration,
                    pixelCount, 0, 0, engineParam.height);
            ldsLeLuaRTInitParams.onAudio = onAudio;
            ldsLeLuaRTInitParams.aud = onAudio;
            engineHandle = lds_leluart_init(ldsLeLuaRTInitParams);
            if (engineHandle == 0) {
                log("init luaEngine fail, param frameDuration:" + engineParam.frameDuration
                        + ",pixelCount:" + pixelCount + ",seed:" + 0);
                return;
            }
            if (engineParam.pixelOrderData != null) {
                setPixelOrder(engineParam.pixelOrderData);
            }
            //load params
            setVariableParams();

            if (!skipScript) {
                int loadRet = lds_leluart_load_script(engineHandle, luaScript);
                log("lds_leluart_load_script result:" + loadRet + ",luaWithoutComment length:"
                        + luaScript.length() + ",luaWithoutComment:" + luaScript);
                if (loadRet != 0) {
                    initialized = false;
                    return;
                }
            }

            int initRet = lds_leluart_run_init(engineHandle);
            initialized = initRet == 0;
            log("lds_leluart_run_init result:" + initRet);
        }
    }

    /**
     * Every message carries the calling thread's name, which shows whether a call came from the
     * main-thread handler.
     */
    public void log(String msg) {
        Timber.tag("LightEngineFacade")
                .d(msg + ",threads:" + Thread.currentThread().getName());
    }

    /**
     * Decides when startOnceLoop stops collecting and is called after each appended frame. With a
     * positive manifest frameCount it stops once that many frames exist, capped at maxFrames.
     * Otherwise it waits for at least 100 frames and then compares the first 50 frames with the
     * last 50, element by element.
     */
    public boolean isLoopFound(ArrayList<int[]> frames, int frameCount) {
        // 直接判定manifest中的帧数
        if (frameCount > 0) {
            // Example: a duration of 5000 and a frameDuration of 10 give 500 frames; with
            // outFrames 300, the cap cuts this to 300.
            if (frameCount > maxFrames) {
                frameCount = maxFrames;
            }
            if (frames.size() >= frameCount) {
                log("达到lua脚本manifest定义的帧数:" + frameCount);
                return true;
            }
            return false;
        }

        int MAX_LOOP_LENGTH = maxFrames;
        final int MIN_LOOP_LENGTH = 50;//至少100帧才进行循环判定
        // Too few frames to compare both 50-frame segments, unless maxFrames is reached first;
        // with outFrames 60 this returns false until 60 frames exist, and the next check returns
        // true.
        if (frames.size() < MIN_LOOP_LENGTH * 2 && frames.size() < MAX_LOOP_LENGTH) return false;
        // Hitting the cap ends collection without a detected loop, and every frame gathered so far
        // is kept.
        if (frames.size() >= MAX_LOOP_LENGTH) {
            log("已经超过最大帧数(" + MAX_LOOP_LENGTH + ")，仍然找不到一轮循环,返回");
            return true;
        }

        // 简单的比较：取开头和结尾的固定长度进行比较
        List<int[]> startSegment = new ArrayList<>(frames.subList(0, MIN_LOOP_LENGTH));
        List<int[]> endSegment = new ArrayList<>(frames.subList(frames.size() - MIN_LOOP_LENGTH, frames.size()));

        boolean isLoop = true;
        for (int i = 0; i < MIN_LOOP_LENGTH; i++) {
            if (!Arrays.equals(startSegment.get(i), endSegment.get(i))) {
                isLoop = false;
                break;
            }
        }
        if (isLoop) {
            // The last 50 frames repeat the first 50, so they are removed; at 100 frames where
            // frames 50-99 equal frames 0-49, the list shrinks to 50.
            frames.subList(frames.size() - MIN_LOOP_LENGTH, frames.size()).clear(); // 去掉尾部重复
        }
        return isLoop;
    }

    /**
     * Stores the script text used by the next load; a null or empty script makes both load methods
     * do nothing.
     */
    public void setLuaScript(String luaWithoutComment) {
        log("setLuaWithoutComment luaCode:" + luaWithoutComment);
        this.luaScript = luaWithoutComment;
    }

    /**
     * Replaces engineParam before parsing, so a later load sees only this content. Missing arrays
     * stay null and their setters skip them. A missing frameDuration becomes 0, which makes
     * startOnceLoop fall back to content comparison. If the JSON cannot be parsed, the exception
     * is swallowed and engineParam stays a fresh default object with null arrays.
     */
    public void parseEngineParams(String content) {
        try {
            engineParam = new EngineParam();
            JSONObject json = new JSONObject(content);
            engineParam.sliderInt8 = json.optJSONArray("sliderInt8");
            engineParam.color = json.optJSONArray("color");
            engineParam.colorPalette = json.optJSONArray("colorPalette");
            engineParam.framebuffer = json.optJSONArray("framebuffer");
            engineParam.frameDuration = json.optInt("frameDuration");
            engineParam.height = json.optInt("height", 0);

            // 解析 pixelOrder 数组
            JSONArray pixelOrderJson = json.optJSONArray("pixelOrder");
            if (pixelOrderJson != null && pixelOrderJson.length() > 0) {
                byte[] pixelOrderData = new byte[pixelOrderJson.length()];
                for (int i = 0; i < pixelOrderJson.length(); i++) {
                    // Each value keeps only its low 8 bits, so 200 is stored as the byte -56, and
                    // the native side receives these raw bytes.
                    pixelOrderData[i] = (byte) pixelOrderJson.optInt(i);
                }
                engineParam.pixelOrderData = pixelOrderData;
            }

            log("parmas:" + content);
        } catch (Exception e) {
        }
    }

    @Override
    public void setOnColorChangeListener(LuaEffectService.OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    /**
     * Returns -1 when no engine handle exists, otherwise the native result.
     */
    public int setPixelOrder(byte[] pixelOrder) {
        if (engineHandle == 0) {
            log("setPixelOrder fail, lrt not initialized");
            return -1;
        }
        return lds_leluart_set_framebuffer_order(engineHandle, pixelOrder);
    }

    /**
     * Both loads call this right after the handle exists. Each setter catches its own exceptions,
     * so one bad category leaves the others applied; within a category, an exception skips the
     * entries after the failing one.
     */
    public void setVariableParams() {
        try {
            setParamInts();
            setParamColors();
            setParamPalettes();
            setParamFramebuffers();
        } catch (Exception e) {
            log("setVariableParams exception:" + e.getMessage());
        }
    }

    private void setParamInts() {
        try {
            if (engineParam.sliderInt8 != null) {
                for (int i = 0; i < engineParam.sliderInt8.length(); i++) {
                    JSONObject sliderInt8 = engineParam.sliderInt8.getJSONObject(i);
                    // Missing keys fall back to an empty key and a value of 0, and these are still
                    // sent to the engine.
                    String paramKey = sliderInt8.optString("paramKey");
                    int defalutValue = sliderInt8.optInt("defaultValue");
                    int setIntRet = lds_leluart_set_param_int(engineHandle, paramKey, defalutValue);
                    log("method lds_leluart_set_param_int paramKey:" + paramKey + ",defalutValue:" + defalutValue + ",result:" + setIntRet);
                }
            }
        } catch (Exception e) {
            log("setParamInt exception:" + e.getMessage());
        }
    }

    private void setParamColors() {
        try {
            if (engineParam.color != null) {
                for (int i = 0; i < engineParam.color.length(); i++) {
                    JSONObject color = engineParam.color.getJSONObject(i);
                    String paramKey = color.optString("paramKey");
                    // defaultColor is read as r, g, b, and missing elements become 0; a missing
                    // array throws when dereferenced, which ends the colour loop in the catch
                    // below.
                    JSONArray defaultColor = color.optJSONArray("defaultColor");
                    LdsLeLuaRTColor ldsLeLuaRTColor = new LdsLeLuaRTColor(defaultColor.optInt(0),
                            defaultColor.optInt(1), defaultColor.optInt(2));
                    int setColorRet = lds_leluart_set_param_color(engineHandle, paramKey, ldsLeLuaRTColor);
                    log("method lds_leluart_set_param_color paramKey:" + paramKey
                            + ",color:rgb(" + defaultColor.optInt(0) + "," + defaultColor.optInt(1)
                            + "," + defaultColor.optInt(2) + ")" + ",result:" + setColorRet);
                }
            }
        } catch (Exception e) {
            log("setParamColor exception:" + e.getMessage());
        }
    }

    private void setParamPalettes() {
        try {
            if (engineParam.colorPalette != null) {
                for (int i = 0; i < engineParam.colorPalette.length(); i++) {
                    JSONObject colorPalette = engineParam.colorPalette.getJSONObject(i);
                    String paramKey = colorPalette.optString("paramKey");
                    // Each defaultCpt entry is meant to hold eight ints, logged below as zmin,
                    // rmin, gmin, bmin, zmax, rmax, gmax and bmax.
                    JSONArray defaultCpt = colorPalette.optJSONArray("defaultCpt");
                    if (defaultCpt != null) {
                        // 不足8个元素的条目用下一条目（最后一条用自身）的值补齐
                        for (int j = 0; j < defaultCpt.length(); j++) {
                            // Short entries are padded in place from the start of the following
                            // entry, and the last entry from itself, until they reach 8. Example:
                            // [0,255,0,0] followed by [128,0,0,255] becomes
                            // [0,255,0,0,128,0,0,255], and the last entry becomes its four values
                            // twice. The stored JSON is changed, so later calls see full entries.
                            if (defaultCpt.getJSONArray(j).length() < 8) {
                                JSONArray jsonArray;
                                if (j == defaultCpt.length() - 1) {
                                    jsonArray = defaultCpt.getJSONArray(j);
                                } else {
                                    jsonArray = defaultCpt.getJSONArray(j + 1);
                                }
                                // length is fixed before appending, so padding an entry from
                                // itself reads only its original values.
                                int length = jsonArray.length();
                                for (int k = 0; k < length; k++) {
                                    if (defaultCpt.getJSONArray(j).length() < 8) {
                                        defaultCpt.getJSONArray(j).put(jsonArray.optInt(k));
                                    }
                                }
                            }
                        }

                        List<LdsLeLuaRTCpt> cptList = new ArrayList<>();
                        for (int j = 0; j < defaultCpt.length(); j++) {
                            JSONArray cpt = defaultCpt.getJSONArray(j);
                            // Entries that are still not exactly 8 long, such as two 2-element
                            // neighbours padded only to 4, are dropped rather than sent.
                            if (cpt.length() == 8) {
                                cptList.add(new LdsLeLuaRTCpt(cpt.optInt(0), cpt.optInt(1),
                                        cpt.optInt(2), cpt.optInt(3),
                                        cpt.optInt(4), cpt.optInt(5),
                                        cpt.optInt(6), cpt.optInt(7)));
                            }
                        }
                        LdsLeLuaRTCpt[] cpts = cptList.toArray(new LdsLeLuaRTCpt[cptList.size()]);
                        int setCptRet = lds_leluart_set_param_cpt(engineHandle, paramKey, cpts);
                        StringBuilder cptValues = new StringBuilder();
                        cptValues.append("[");
                        for (int k = 0; k < cpts.length; k++) {
                            if (k > 0) {
                                cptValues.append(", ");
                            }
                            cptValues.append("{").append("zmin=").append(cpts[k].zmin).append(", ")
                                    .append("rmin=").append(cpts[k].rmin).append(", ")
                                    .append("gmin=").append(cpts[k].gmin).append(", ")
                                    .append("bmin=").append(cpts[k].bmin).append(", ")
                                    .append("zmax=").append(cpts[k].zmax).append(", ")
                                    .append("rmax=").append(cpts[k].rmax).append(", ")
                                    .append("gmax=").append(cpts[k].gmax).append(", ")
                                    .append("bmax=").append(cpts[k].bmax).append("}");
                        }
                        cptValues.append("]");
                        log("method lds_leluart_set_param_cpt paramKey:" + paramKey
                                + ",cptValues:" + cptValues + ",result:" + setCptRet);
                    }
                }
            } else {
                log("colorPalette null");
            }
        } catch (Exception e) {
            log("setParamCpt exception:" + e.getMessage());
        }
    }

    private void setParamFramebuffers() {
        if (engineParam.framebuffer != null && engineParam.framebuffer.length() > 0) {
            try {
                for (int i = 0; i < engineParam.framebuffer.length(); i++) {
                    JSONObject framebuffer = engineParam.framebuffer.getJSONObject(i);
                    String paramKey = framebuffer.optString("paramKey");
                    String colors8dBits = framebuffer.optString("colors");
                    log("set_param_fb paramKey, " + paramKey);
                    log("set_param_fb colors, " + colors8dBits);
                    // colors holds Base64 text; invalid input throws and skips the remaining
                    // framebuffer entries.
                    byte[] frameBufferBinaryData = Base64.decode(colors8dBits, Base64.DEFAULT);
                    int setFbRet = lds_leluart_set_param_fb(engineHandle, paramKey, frameBufferBinaryData);
                    log("method lds_leluart_set_param_fb result:" + setFbRet + ",paramKey:" + paramKey
                            + ",colors:" + colors8dBits + ",binaryData, " + new String(frameBufferBinaryData, "UTF-8"));
                }
            } catch (Exception e) {
                log("setParamFb exception: " + e.getMessage());
            }
        }
    }

    /**
     * Packs frames into one flat array of 3 bytes per LED per frame, clamping each channel to
     * 0..255 first, so 300 becomes 255 and -5 becomes 0. For example, 50 frames of 10 LEDs give
     * 1500 bytes.
     */
    public byte[] framesToBytes(List<int[]> oneloopFrames, int pixelCount) {
        byte[] bytes = new byte[oneloopFrames.size() * 3 * this.pixelCount];
        int index = 0;
        for (int i = 0; i < oneloopFrames.size(); i++) {
            int[] colors = oneloopFrames.get(i);
            for (int j = 0; j < pixelCount; j++) {
                int r = colors[j * 3];
                int g = colors[j * 3 + 1];
                int b = colors[j * 3 + 2];
                r = Math.min(255, Math.max(0, r));
                g = Math.min(255, Math.max(0, g));
                b = Math.min(255, Math.max(0, b));
                bytes[index++] = (byte) r;
                bytes[index++] = (byte) g;
                bytes[index++] = (byte) b;
            }
        }
        log("oneLoopFrames:" + HexUtils.toHex(bytes));
        return bytes;
    }


    /**
     * Applies the same clamping as framesToBytes to a single frame, writing into the caller's
     * buffer so startLoop can reuse one array for every frame.
     */
    private void toRgbBytes(int[] colors, int pixelCount, byte[] rgbBytes) {
        for (int j = 0; j < pixelCount; j++) {
            int r = colors[j * 3];
            int g = colors[j * 3 + 1];
            int b = colors[j * 3 + 2];
            rgbBytes[j * 3] = (byte) Math.min(255, Math.max(0, r));
            rgbBytes[j * 3 + 1] = (byte) Math.min(255, Math.max(0, g));
            rgbBytes[j * 3 + 2] = (byte) Math.min(255, Math.max(0, b));
        }
    }

    /**
     * Runs synchronously on the caller's thread until isLoopFound accepts the collected frames,
     * then hands them to the listener as one byte array. A listener must already be set, because
     * both the failure path and the completion path call it.
     */
    public void startOnceLoop() {
        if (!initialized) {
            log("startOnceLoop fail, lightEngine not init");
            return;
        }

        LdsLeLuaRTManifest ldsLeLuaRTManifest = new LdsLeLuaRTManifest();
        int manifestRet = lds_leluart_run_get_manifest(engineHandle, ldsLeLuaRTManifest);
        int frameCount = 0;
        // The frame count comes from the manifest only when the call succeeds and both durations
        // are positive; otherwise it stays 0 and isLoopFound compares frame content instead.
        if (manifestRet == 0 && ldsLeLuaRTManifest.duration > 0 && engineParam.frameDuration > 0) {
            frameCount = ldsLeLuaRTManifest.duration / engineParam.frameDuration;
        }
        log("startOneLoop pixelCount:" + pixelCount
                + ",lds_leluart_run_get_manifest result:" + manifestRet + ",ldsLeLuaRTManifest frameCount:" + frameCount
                + ",defaultMaxFrameCount:" + maxFrames);

        //获取one loop 帧数据
        int[] pts = new int[2];
        // Shadows the field: from here on, pixelCount is the number of ints per frame, three per
        // LED.
        int pixelCount = this.pixelCount * 3;
        ArrayList<int[]> oneloopFrames = new ArrayList<>();
        while (!isLoopFound(oneloopFrames, frameCount)) {
            // A new array is needed for each frame because the list keeps every frame; reusing one
            // would make all entries identical and defeat the loop comparison.
            int[] ledColors = new int[pixelCount];
            int nextFrameRet = lds_leluart_run_next_frame(engineHandle, pts, ledColors, pixelCount);
            if (nextFrameRet != 0) {
                log("lds_leluart_run_next_frame fail,result:" + nextFrameRet);
                // The frames collected so far are dropped, and the listener receives only the
                // native error code.
                colorChangeListener.onRunNextFrameFail(nextFrameRet);
                return;
            }
            oneloopFrames.add(ledColors);
        }
        // Dividing the int count by 3 passes the LED count back to framesToBytes.
        colorChangeListener.onOnceLoopFramesComplete(
                framesToBytes(oneloopFrames, pixelCount / 3));
    }

    /**
     * Streams frames one at a time on the main-thread handler, delivering each when its timestamp
     * comes due, until stopLoop runs or a native call fails.
     */
    public void startLoop() {
        if (!initialized) {
            log("startOnceLoop fail, lightEngine not init");
            return;
        }
        log("startLoop");
        LdsLeLuaRTManifest ldsLeLuaRTManifest = new LdsLeLuaRTManifest();
        // The manifest is fetched here only for the log; the stream does not use its duration.
        int manifestRet = lds_leluart_run_get_manifest(engineHandle, ldsLeLuaRTManifest);
        log("lds_leluart_run_get_manifest result:" + manifestRet + ",ldsLeLuaRTManifest.duration:" + ldsLeLuaRTManifest.duration);
        int[] pts = new int[2];
        int pixelCount = this.pixelCount * 3;
        // ledColors and rgbBytes are shared by every run, so the listener receives the same
        // rgbBytes array each frame, overwritten by the next one; a receiver that keeps a frame
        // must copy it.
        int[] ledColors = new int[pixelCount];
        byte[] rgbBytes = new byte[pixelCount];
        // This first frame only supplies the starting timestamp; each run fetches a fresh frame
        // before delivering, so these colours are never passed on.
        int nextFrameRet = lds_leluart_run_next_frame(engineHandle, pts, ledColors, pixelCount);
        if (nextFrameRet != 0) {
            log("lds_leluart_run_next_frame fail,result:" + nextFrameRet);
            return;
        }
        loopRunning.set(true);
        long rawPts = pts[0];
        log("pts:" + rawPts);
        // 当取回的pts时间戳为0ms时，表示相对时间戳，取和当前系统时间的偏移，将相对ms作为delay以及间隔
        long basePts = rawPts == 0 ? System.currentTimeMillis() : 0L;
        // With rawPts 0, basePts is the start time and delay is about 0, so the first run is
        // posted after 1 ms and later pts values act as millisecond offsets from that start. A
        // non-zero rawPts is treated as an absolute millisecond time and compared against the
        // system clock.
        long delay = rawPts + basePts - System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ends the chain if stopLoop cleared the flag after this run was posted.
                if (!loopRunning.get()) {
                    return;
                }
                int ret = lds_leluart_run_next_frame(engineHandle, pts, ledColors, pixelCount);
                if (ret != 0) {
                    log("获取帧失败，错误码：" + ret);
                    // stopLoop also removes any other callbacks on this handler, and returning
                    // without a repost ends the stream.
                    stopLoop();
                    return;
                }
                // 钩子函数
                if (colorChangeListener != null) {
                    toRgbBytes(ledColors, LightEngineFacade.this.pixelCount, rgbBytes);
                    colorChangeListener.onOnceLoopFramesComplete(rgbBytes);
                }
                // 计算下一次执行时间，至少1ms
                long nextDelay = Math.max(1L, pts[0] + basePts - System.currentTimeMillis());
                handler.postDelayed(this, nextDelay);
            }
        };
        handler.postDelayed(runnable, Math.max(1L, delay));
    }

    /**
     * Removes every callback and message posted through this object's handler, then clears the
     * flag so a run that is already executing does not repost itself.
     */
    public void stopLoop() {
        handler.removeCallbacksAndMessages(null);
        loopRunning.set(false);
    }
}
