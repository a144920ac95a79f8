/*
 * Logs the result of starting a Lua light effect to Timber and sends one ELK event. The event
 * carries the result code, timing, the effect parameters, frame data and the compressed pixel
 * count taken from the wrapper.
 */
package fendevex.luaeffect;

import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceimpl.reporters.ElkReporter;

import fendevex.util.MeshConstants;

import timber.log.Timber;

public class LuaEffectReporter {
    public static final String TAG = "LuaEffectReporter";


    public static void reportLuaEffect(
            int code,
            int sessionId,
            long duration,
            long allFrameDuration,
            LuaEffectParamWrapper wrapper,
            String desc,
            String sdkParam/*启动灯效的过程参数*/,
            String sdkLuaFrame,
            String sdkException) {
        // Read from the wrapper's luaEngineParam; optString supplies its default when the key is
        // missing.
        String applicationId = wrapper.luaEngineParam.optString("applicationId");
        // Code 200 alone counts as success and adds both durations to the text; any other code
        // adds only desc.
        String temp = "启动灯效(" + applicationId + ")" + (code == 200 ? ("成功,耗时:" + duration + ",直连设备发包时长:" + allFrameDuration + "(" + desc + ")") : ("失败(" + desc + ")"));
        Timber.tag(TAG).i("reportLuaEffect sessionId:" + sessionId + " " + temp + " \n" + sdkException);
        // The exception text becomes the event message, and the summary text is also attached as
        // the desc field.
        ElkLogBuilder.create(ElkReporter.class).setT("BleMesh").setEvt(MeshConstants.EVENT_LIGHT_SHOW_LUA_EFFECT).setType("info").setTag(8)
                .setMsg(sdkException).addField("code", code).addField("effectParam", sdkParam).addField("duration", duration)
                .addField("prepareFramesDuration", allFrameDuration).addField("sessionId", sessionId)
                .addField("applicationId", applicationId).addField("luaFrameData", sdkLuaFrame).addField("pixelCount", wrapper.pixelCount)
                .addField("desc", temp)
                .build().report();
    }

}
