// Stand-in for the app's native light-effect engine liblds_lightengine (a Lua runtime, Android-only
// .so), as a Robolectric shadow of LightEngineFacade (robolectric.properties: shadows=,
// instrumentedPackages=). No script is run: the engine keeps the parameters set on it and makes each
// frame from them: the colours set (colour parameters, then each palette stop's colour; white when
// none), pixel p of frame f showing colour (p + f) mod their count, so the colours move one pixel a
// frame; a framebuffer parameter (R, G, B a pixel) is frame 0. The script declares no duration.
package com.garnorex.ldslighteffect;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LightEngineFacade.class)
public class ShadowLightEngineFacade {

    /** handles given so far (no static initializer: the shadow's package is instrumented) */
    private static long handles;

    private int frameDuration;
    private int pixelCount;
    private String script;
    private final List<int[]> colors = new ArrayList<>();
    private final List<int[]> paletteColors = new ArrayList<>();
    private byte[] framebuffer;
    private int frameIndex;

    /** The class's static initializer is only its System.loadLibrary: the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long lds_leluart_init(LdsLeLuaRTInitParams params) {
        frameDuration = params.frame_duration;
        pixelCount = params.pixelCount;
        frameIndex = 0;
        synchronized (ShadowLightEngineFacade.class) {
            return ++handles;
        }
    }

    @Implementation
    protected int lds_leluart_load_script(long engineHandle, String code) {
        script = code;
        return code == null || code.isEmpty() ? -1 : 0;
    }

    @Implementation
    protected int lds_leluart_set_param_int(long engineHandle, String paramKey, int value) {
        return 0;
    }

    @Implementation
    protected int lds_leluart_set_param_cpt(long engineHandle, String paramKey, LdsLeLuaRTCpt[] cpts) {
        for (LdsLeLuaRTCpt cpt : cpts) {
            paletteColors.add(new int[]{cpt.rmin, cpt.gmin, cpt.bmin});
        }
        return 0;
    }

    @Implementation
    protected int lds_leluart_set_param_color(long engineHandle, String paramKey, LdsLeLuaRTColor color) {
        colors.add(new int[]{color.r, color.g, color.b});
        return 0;
    }

    @Implementation
    protected int lds_leluart_set_param_fb(long engineHandle, String paramKey, byte[] data) {
        framebuffer = data;
        return 0;
    }

    @Implementation
    protected int lds_leluart_set_framebuffer_order(long engineHandle, byte[] order) {
        return 0;
    }

    @Implementation
    protected int lds_leluart_run_init(long engineHandle) {
        frameIndex = 0;
        return script == null ? -1 : 0;
    }

    @Implementation
    protected int lds_leluart_run_get_manifest(long engineHandle, LdsLeLuaRTManifest manifest) {
        manifest.duration = 0;
        return 0;
    }

    /** Frame frameIndex: pts[0] its time (ms from the start), colors R, G, B a pixel. */
    @Implementation
    protected int lds_leluart_run_next_frame(long engineHandle, int[] pts, int[] out, int len) {
        List<int[]> set = new ArrayList<>(colors);
        set.addAll(paletteColors);
        if (set.isEmpty()) {
            set.add(new int[]{255, 255, 255});
        }
        for (int p = 0; p * 3 + 2 < len && p < pixelCount; p++) {
            int[] rgb = set.get((p + frameIndex) % set.size());
            if (frameIndex == 0 && framebuffer != null && framebuffer.length >= p * 3 + 3) {
                rgb = new int[]{framebuffer[p * 3] & 0xFF, framebuffer[p * 3 + 1] & 0xFF, framebuffer[p * 3 + 2] & 0xFF};
            }
            System.arraycopy(rgb, 0, out, p * 3, 3);
        }
        pts[0] = frameIndex * frameDuration;
        frameIndex++;
        return 0;
    }
}
