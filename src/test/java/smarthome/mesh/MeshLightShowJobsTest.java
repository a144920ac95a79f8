/*
 * Exercises the SIGMesh page jobs for DIY rhythm light shows and streamed Lua effects against a
 * simulated mesh. The path taken is steered by the features recorded for each light. features
 * writes the extended-broadcast and private-group-control flags into the device-info cache and
 * gives the virtual light the same device index. It runs after MeshStandIn.start and before the
 * job under test. Progress is read from light properties, chiefly the first byte of the
 * rhythm-status property, which the tests wait to become 1 after a start and 0 after a stop. These
 * are polled with Launcher.waitFor because the lights change asynchronously.
 */
package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telink.ble.mesh.foundation.VirtualLight;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/**
 * Page jobs "SIGMesh" of DIY light shows (performDIYRhythm, performDIYRhythmAutoPlay,
 * stopDIYRhythm, getDIYRhythmSupport, getDIYRhythmStatus, findDevice; helper V1, V2 or V3 by what
 * the devices support) and of Lua light effects (performLuaEffect, stopLuaEffect: frames of the
 * light engine streamed to the lights).
 */
@RunWith(RobolectricTestRunner.class)
public class MeshLightShowJobsTest {

    /**
     * MACs of the simulated lights; "A4C1380000FF", used below, is never started.
     */
    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";
    private static final String MAC3 = "A4C138000003";
    /**
     * Property ids read on the virtual lights: the rhythm status, whose first byte the tests wait
     * on, and the added preset, cleared and checked in the repeated auto-play test.
     */
    private static final int PROPERTY_DIY_RHYTHM_STATUS = 0x0307;
    private static final int PROPERTY_DIY_RHYTHM_ADD_PRESET = 0x0026;

    @Test
    public void lightShowV1OnALightWithoutExtendedBroadcast() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        // Neither light has extended broadcast or a device index.
        features(MAC1, false, 0);
        features(MAC2, false, 0);
        VirtualLight light = VirtualMesh.getLight(MAC1);

        // Mode 1 with two colours on MAC1, which index places at position 0.
        JSONObject answer = call(mesh, "performDIYRhythm", new JSONObject().put("mac", MAC1).put("mode", 1)
                .put("colors", new JSONArray().put("#FF0000").put("#0000FF")).put("index", new JSONObject().put(MAC1, 0)));
        assertEquals(200, answer.getInt("code"));
        assertTrue(Launcher.waitFor(() -> light.getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 1, 3000));
        // The property 0x0020 written for the show has 2, the number of colours sent, as its
        // second byte and 0xFF as its fourth.
        byte[] theme = light.getProperty(0x0020);
        assertEquals(2, theme[1]);
        assertEquals((byte) 0xFF, theme[3]);

        JSONObject status = call(mesh, "getDIYRhythmStatus", new JSONObject().put("mac", MAC1));
        assertEquals(1, status.getJSONObject("data").getInt("status"));
        // One MAC with a light and one without; both are answered, with support 1 only for MAC1.
        JSONArray support = call(mesh, "getDIYRhythmSupport", new JSONObject().put("macs", new JSONArray().put(MAC1).put("A4C1380000FF")))
                .getJSONArray("data");
        assertEquals(2, support.length());
        for (int k = 0; k < 2; k++) {
            JSONObject device = support.getJSONObject(k);
            assertEquals(MAC1.equals(device.getString("mac")) ? 1 : 0, device.getInt("support"));
        }

        // findDevice on MAC2 is seen when property 0x0027 appears on that light.
        assertEquals(200, call(mesh, "findDevice", new JSONObject().put("macs", new JSONArray().put(MAC2))).getInt("code"));
        assertTrue(Launcher.waitFor(() -> VirtualMesh.getLight(MAC2).getProperty(0x0027) != null, 3000));

        // An empty groupId still stops the show running on MAC1.
        assertEquals(200, call(mesh, "stopDIYRhythm", new JSONObject().put("groupId", "")).getInt("code"));
        assertTrue(Launcher.waitFor(() -> light.getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 0, 3000));
    }

    @Test
    public void autoPlayV2OnLightsWithExtendedBroadcast() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        features(MAC1, true, 0);
        features(MAC2, true, 0);

        JSONArray effects = new JSONArray()
                .put(new JSONObject().put("mode", 1).put("colors", new JSONArray().put("#FF0000")).put("duration", 5))
                .put(new JSONObject().put("mode", 2).put("colors", new JSONArray().put("#00FF00")).put("duration", 5));
        // Auto-play addressed to MAC2 alone; MAC1's status must stay 0.
        JSONObject answer = call(mesh, "performDIYRhythmAutoPlay", new JSONObject().put("mac", MAC2)
                .put("effectList", effects).put("index", new JSONObject().put(MAC2, 0)));
        assertEquals(200, answer.getInt("code"));
        VirtualLight light = VirtualMesh.getLight(MAC2);
        // Waits for MAC2 to receive property 0x0025 before reading its status.
        assertTrue(Launcher.waitFor(() -> light.getProperty(0x0025) != null, 3000));
        assertEquals(1, light.getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0]);
        assertEquals(0, VirtualMesh.getLight(MAC1).getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0]);
    }

    /**
     * A repeated auto-play only starts the show again: V2 saves the effects once; V3 (private group
     * control) starts the devices that the first request set up.
     */
    @Test
    public void aRepeatedAutoPlayOnlyStartsAgain() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        // Runs the same pair of requests once with no device index (version 2) and once with
        // indices 1 and 2 (version 3).
        for (int version = 2; version <= 3; version++) {
            features(MAC1, true, version == 3 ? 1 : 0);
            features(MAC2, true, version == 3 ? 2 : 0);
            // direction is set to the loop's version number, 2 or 3.
            JSONObject request = new JSONObject().put("mac", MAC1).put("index", new JSONObject().put(MAC1, 0)).put("direction", version)
                    .put("effectList", new JSONArray().put(new JSONObject().put("mode", 1).put("colors", new JSONArray().put("#FF0000"))));
            VirtualLight light = VirtualMesh.getLight(MAC1);
            // The preset property is cleared so only this run's write is seen.
            light.setProperty(PROPERTY_DIY_RHYTHM_ADD_PRESET, null);
            assertEquals(200, call(mesh, "performDIYRhythmAutoPlay", request).getInt("code"));
            assertTrue(Launcher.waitFor(() -> light.getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 1, 3000));
            // Only the version 2 path writes the preset on the first request.
            assertEquals(version == 2, light.getProperty(PROPERTY_DIY_RHYTHM_ADD_PRESET) != null);
            light.setProperty(PROPERTY_DIY_RHYTHM_ADD_PRESET, null);
            // Status is reset to 0 so that the next wait proves the repeated request started the
            // show again.
            light.setProperty(PROPERTY_DIY_RHYTHM_STATUS, new byte[]{0});

            assertEquals(200, call(mesh, "performDIYRhythmAutoPlay", request).getInt("code"));
            assertTrue(Launcher.waitFor(() -> light.getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 1, 3000));
            // A fixed 500 ms pause lets any late preset write arrive before the null check.
            Launcher.waitFor(() -> false, 500);
            // The repeated request writes no preset on either path.
            assertNull(light.getProperty(PROPERTY_DIY_RHYTHM_ADD_PRESET));
        }
    }

    /** V1 autoplay of a list whose effect has no colours, after one with colours (same mode): answered. */
    @Test
    public void autoPlayV1AnswersAListWithoutColours() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1);
        features(MAC1, false, 0);

        JSONObject request = new JSONObject().put("mac", MAC1).put("index", new JSONObject().put(MAC1, 0))
                .put("effectList", new JSONArray().put(new JSONObject().put("mode", 1).put("colors", new JSONArray().put("#FF0000"))));
        assertEquals(200, call(mesh, "performDIYRhythmAutoPlay", request).getInt("code"));
        // The same request object is reused with a list whose one effect keeps mode 1 but has no
        // colours.
        request.put("effectList", new JSONArray().put(new JSONObject().put("mode", 1)));
        assertEquals(200, call(mesh, "performDIYRhythmAutoPlay", request).getInt("code"));
    }

    @Test
    public void lightShowV3ByPrivateGroupControlAndStop() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        features(MAC1, true, 1);
        features(MAC2, true, 2);

        // Sent by groupId "7", with index placing MAC1 at 0 and MAC2 at 1; both lights have a
        // device index, so both must start.
        JSONObject answer = call(mesh, "performDIYRhythm", new JSONObject().put("groupId", "7").put("mode", 2)
                .put("colors", new JSONArray().put("#00FF00")).put("index", new JSONObject().put(MAC1, 0).put(MAC2, 1)));
        assertEquals(200, answer.getInt("code"));
        for (String mac : new String[]{MAC1, MAC2}) {
            assertTrue(Launcher.waitFor(() -> VirtualMesh.getLight(mac).getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 1, 3000));
        }

        // Stopping by the same groupId returns both lights to status 0.
        assertEquals(200, call(mesh, "stopDIYRhythm", new JSONObject().put("groupId", "7")).getInt("code"));
        for (String mac : new String[]{MAC1, MAC2}) {
            assertTrue(Launcher.waitFor(() -> VirtualMesh.getLight(mac).getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 0, 3000));
        }
    }

    @Test
    public void luaEffectFramesReachTheLightsAndStop() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2, MAC3);
        String[] macs = {MAC1, MAC2, MAC3};
        for (String mac : macs) {
            features(mac, true, 0);
        }

        // a colour, yellow (R, G, B), and a palette of three stops: red, green, blue (z, R, G, B)
        JSONObject colour = new JSONObject().put("paramType", 3).put("paramKey", "fg").put("defaultValue", "[255,255,0]");
        // Type 4 is a palette of three stops, each [z, R, G, B]: red at 0, green at 128, blue at
        // 255.
        JSONObject param = new JSONObject().put("paramType", 4).put("paramKey", "palette")
                .put("defaultValue", "[[0,255,0,0],[128,0,255,0],[255,0,0,255]]");
        // pixelIndex gives each light one pixel, MAC1 at 0, MAC2 at 1 and MAC3 at 2, with a frame
        // every 100 ms.
        JSONObject data = new JSONObject().put("groupId", 1)
                .put("pixelIndex", new JSONObject().put(MAC1, new JSONArray().put(0)).put(MAC2, new JSONArray().put(1)).put(MAC3, new JSONArray().put(2)))
                .put("effectModeParam", new JSONObject().put("script", "-- flow").put("frameDuration", 100)
                        .put("params", new JSONArray().put(colour).put(param)));
        JSONObject answer = call(mesh, "performLuaEffect", data);
        assertEquals(200, answer.getInt("code"));
        // The answer carries a sessionId for the stream that was started.
        assertTrue(answer.getJSONObject("data").has("sessionId"));

        for (String mac : macs) {
            // Up to 15 s per light, since the frames are computed and streamed before playing
            // begins.
            assertTrue(mac, Launcher.waitFor(() -> VirtualMesh.getLight(mac).isPlayingFrames(), 15000));
        }
        // the colours move one light a frame: yellow, red, green, blue
        int[] rgb565 = {0xFFE0, 0xF800, 0x07E0, 0x001F};
        // Frames are RGB565: yellow (255, 255, 0) is 31 << 11 | 63 << 5 = 0xF800 | 0x07E0 =
        // 0xFFE0.
        for (int p = 0; p < macs.length; p++) {
            List<int[]> frames = VirtualMesh.getLight(macs[p]).getFrames();
            assertTrue(frames.size() >= 4);
            for (int f = 0; f < 4; f++) {
                // Light p's frame f holds rgb565[(p + f) % 4]; for MAC2 (p = 1), frame 2 is index
                // 3, blue.
                assertEquals(rgb565[(p + f) % 4], frames.get(f)[0]);
            }
        }

        // stopLuaEffect takes no data and must stop the frames on all three lights.
        assertEquals(200, call(mesh, "stopLuaEffect", new JSONObject()).getInt("code"));
        for (String mac : macs) {
            assertTrue(Launcher.waitFor(() -> !VirtualMesh.getLight(mac).isPlayingFrames(), 3000));
        }
    }

    @Test
    public void luaEffectNeedsExtendedBroadcastOnTheDirectNode() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        features(MAC1, false, 0);
        features(MAC2, false, 0);

        JSONObject data = new JSONObject().put("pixelIndex", new JSONObject().put(MAC1, new JSONArray().put(0)))
                .put("effectModeParam", new JSONObject().put("script", "-- flow"));
        // Without extended broadcast on the lights the job answers 500.
        assertEquals(500, call(mesh, "performLuaEffect", data).getInt("code"));
        Launcher.waitFor(() -> false, 1000);
        // After a fixed 1 s pause MAC1 still plays no frames, so nothing was streamed.
        assertFalse(VirtualMesh.getLight(MAC1).isPlayingFrames());
    }

    /**
     * What the app knows of the device's features (nothing in the app reads them from the device
     * yet): extended broadcast, and private group control with music light shows at deviceIndex
     * (0: none), which the light is given too.
     */
    private static void features(String mac, boolean extendedBroadcast, int deviceIndex) {
        // Reads the cached info or a fresh one for mac, sets the flags and writes it back so the
        // app sees them.
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
        info.supportMeshExtend = extendedBroadcast;
        // A device index above 0 turns on both private group control and its music light show; 0
        // turns both off.
        info.cachePrivateGroupControlInfo.support = deviceIndex > 0;
        info.cachePrivateGroupControlInfo.supportMusicRhythmLightShow = deviceIndex > 0;
        info.cachePrivateGroupControlInfo.deviceIndex = deviceIndex;
        DeviceInfoFileCacheInstance.getInstance().put(mac, info);
        // The virtual light gets the same index, so the app's record and the light agree.
        VirtualMesh.getLight(mac).setDeviceIndex(deviceIndex);
    }

    private static JSONObject call(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        String answer = mesh.page.call("SIGMesh", action, data);
        // The message names both the action and its data so a missing answer can be traced.
        assertNotNull("no answer to " + action + " " + data, answer);
        return new JSONObject(answer);
    }
}
