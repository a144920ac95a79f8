/*
 * Reaches the Lua light-effect service through ARouter and checks, in one test, how page-style
 * parameters become engine parameters and which theme colours they yield. It also checks the
 * frames that one loop and the real-time preview produce. listener adapts a Consumer to the
 * service's colour-change callback so frames can be captured. Frames arrive asynchronously and are
 * polled with Launcher.waitFor, and the real-time preview keeps producing them until
 * stopAiLuaEffectLoop is called.
 */
package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LuaEffectService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smarthome.Launcher;

/**
 * The Lua light-effect provider as its in-app callers reach it (ARouter): an effect's page
 * parameters made engine parameters, its theme colours, one loop of its frames and the real-time
 * preview (the page's performLuaEffect is in MeshLightShowJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MeshLuaEffectJobsTest {

    @Test
    public void themeColoursOneLoopAndRealTimePreview() throws Exception {
        LuaEffectService service = ARouter.getInstance().navigation(LuaEffectService.class);
        // Input without effectModeParam gives no engine parameters at all.
        assertNull(service.convertParamToLuaEngineParam(new JSONObject()));
        // two colour parameters, red and blue
        JSONArray params = new JSONArray()
                .put(new JSONObject().put("paramType", 3).put("paramKey", "fg").put("defaultValue", "[255,0,0]"))
                .put(new JSONObject().put("paramType", 3).put("paramKey", "bg").put("defaultValue", "[0,0,255]"))
                .put(new JSONObject().put("paramType", 1).put("paramKey", "speed").put("defaultValue", 50));
        // The speed parameter, type 1, adds no colour, so the theme holds only red and blue, in
        // parameter order.
        JSONObject engine = service.convertParamToLuaEngineParam(new JSONObject().put("effectModeParam",
                new JSONObject().put("script", "-- flow").put("frameDuration", 40).put("params", params)));
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), service.getThemeDefaultColors(engine));

        // one loop of two lights: red/blue, then blue/red, ...
        byte[][] loop = new byte[1][];
        // Computes one loop for two lights and hands the frame data to the listener once.
        service.runLuaEffectOneLoop(2, engine, engine.optString("script"), listener(frame -> loop[0] = frame));
        assertTrue(Launcher.waitFor(() -> loop[0] != null, 5000));
        // The loop's data is split below as 6 bytes per light, so its length must be a multiple of
        // 12.
        assertEquals(0, loop[0].length % 12);
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), service.getThemeByFrameData(Arrays.copyOf(loop[0], 6)));
        // The second light's 6 bytes show the colours swapped, blue then red.
        assertEquals(Arrays.asList(Color.BLUE, Color.RED), service.getThemeByFrameData(Arrays.copyOfRange(loop[0], 6, 12)));

        // the preview plays frame after frame until stopped
        List<byte[]> preview = new ArrayList<>();
        // Each frame is cloned as it arrives so the list keeps that frame's own bytes.
        service.runLuaEffectRealTime(2, engine, engine.optString("script"), listener(frame -> preview.add(frame.clone())));
        assertTrue(Launcher.waitFor(() -> preview.size() >= 3, 5000));
        for (int f = 1; f < 3; f++) {
            // Each frame's first byte is 255 minus the one before, e.g. 255, 0, 255, so the
            // colours swap every frame.
            assertEquals(255 - (preview.get(f)[0] & 0xFF), preview.get(f - 1)[0] & 0xFF);
        }
        service.stopAiLuaEffectLoop();
        int played = preview.size();
        Launcher.waitFor(() -> false, 300);
        // After a fixed 300 ms pause no further frame has arrived, so the preview stopped.
        assertEquals(played, preview.size());
    }

    /**
     * Only completed frame data reaches the consumer.
     */
    private static LuaEffectService.OnColorChangeListener listener(java.util.function.Consumer<byte[]> frames) {
        return new LuaEffectService.OnColorChangeListener() {
            @Override
            public void onOnceLoopFramesComplete(byte[] frameData) {
                frames.accept(frameData);
            }

            // Failures are ignored, so a frame that fails shows up only as a wait timing out.
            @Override
            public void onRunNextFrameFail(int errorCode) {
            }
        };
    }
}
