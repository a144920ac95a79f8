/*
 * Drives the mesh OTA page actions end to end against VirtualMesh lights and an UpgradeServer that
 * serves a firmware image. Each test calls start, then sends OTA, batchOTA or stopOTA as the page
 * would. It checks the answer, the stream of onOTAProgressChange events and the image each light
 * ends up holding. waitCall gathers native's calls to the page into the shared calls list and
 * removes each match, so a later wait for the same action only sees newer events. The server is
 * stopped after each test.
 */
package smarthome.mesh;

import static org.junit.Assert.*;

import android.view.WindowManager;

import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import smarthome.Launcher;
import smarthome.MeshStandIn;
import standin.UpgradeServer;

/** Mesh OTA from the page: single-device OTA, batch OTA (blob transfer to a distributor), stopOTA. */
@RunWith(RobolectricTestRunner.class)
public class MeshOtaJobsTest {

    private static final String A = "A4C138000001";
    private static final String B = "A4C138000002";
    private static final byte[] IMAGE = new byte[3000];

    static {
        // The image has a varying pattern rather than one constant byte, so a dropped, doubled or
        // reordered chunk changes what the light holds and fails assertArrayEquals. For example,
        // byte 10 is 10*31+7 = 317, which the cast wraps to 61.
        for (int i = 0; i < IMAGE.length; i++) {
            IMAGE[i] = (byte) (i * 31 + 7);
        }
    }

    /**
     * Holds the page calls that have been fetched but not yet matched, across waitCall
     * invocations. An event fetched while waiting for a different action or mac stays here for a
     * later wait.
     */
    private final List<JSONObject> calls = new ArrayList<>();
    private UpgradeServer server;
    private MeshStandIn mesh;

    /**
     * Runs after every test to stop the UpgradeServer. server is still null when a test failed
     * before start created it.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The mesh is started first and the server second, on port 0. The pageCalls read then drops
     * whatever the page received during start-up. The method returns the URL under which the
     * server serves IMAGE as light.bin.
     */
    private String start(String... macs) throws Exception {
        mesh = MeshStandIn.start(macs);
        server = new UpgradeServer(0);
        mesh.page.pageCalls();
        return server.firmware("light.bin", IMAGE);
    }

    /** The page's message with a callback id whose answer comes as a call named after it (OTA). */
    private void send(String action, String callbackId, JSONObject data) throws Exception {
        mesh.page.send(new JSONObject().put("handlerName", "SIGMesh").put("action", action)
                .put("callbackId", callbackId).put("data", data).toString());
    }

    /** Waits for native's call action to the page (matching mac, or any when null); its data. */
    private JSONObject waitCall(String action, String mac, long ms) throws Exception {
        // A one-element array lets the lambda hand its result out. The loop returns right after
        // removing the match from calls, so the list is not iterated again after it changes, and
        // each event is given out at most once.
        JSONObject[] found = new JSONObject[1];
        Launcher.waitFor(() -> {
            calls.addAll(mesh.page.pageCalls());
            for (JSONObject call : calls) {
                JSONObject data = call.optJSONObject("data");
                if (action.equals(call.optString("action")) && data != null && (mac == null || mac.equals(data.optString("mac")))) {
                    found[0] = data;
                    calls.remove(call);
                    return true;
                }
            }
            return false;
        }, ms);
        // waitFor's own result is not checked; a timeout surfaces here as a null result, with the
        // action and mac in the failure message.
        assertNotNull("no " + action + " for " + mac, found[0]);
        return found[0];
    }

    /** Progress events for mac until the stage given; the progress values seen. */
    private List<Integer> progressUntil(String mac, int stage) throws Exception {
        // The event whose stage equals the target is included, so the last element is the final
        // progress. Each single wait may take up to 20 s.
        List<Integer> progress = new ArrayList<>();
        JSONObject event;
        do {
            event = waitCall("onOTAProgressChange", mac, 20000);
            progress.add(event.getInt("progress"));
        } while (event.getInt("stage") != stage);
        return progress;
    }

    private boolean keepsScreenOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the current window attributes of the activity.
        return (mesh.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Sets, in the shared device cache entry for mac, the mesh-extend support flag and a flash
     * limit of 64*1024 = 65536, then stores the entry back. The batch tests set this on A even
     * when A is not among the batch's macs, and with it off batchOTA answers 500.
     */
    private static void meshExtend(String mac, boolean support) {
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
        info.supportMeshExtend = support;
        info.meshOTAFlashMaxSize = 64 * 1024;
        DeviceInfoFileCacheInstance.getInstance().put(mac, info);
    }

    /**
     * Builds the batchOTA data: the target macs as a JSON array, the firmware url, and a fixed
     * version, model ids and otaType 1. stopOTA later repeats the same version and model ids.
     */
    private static JSONObject batch(String url, String... macs) throws Exception {
        return new JSONObject().put("macs", new JSONArray(Arrays.asList(macs))).put("url", url)
                .put("version", "1.2.3").put("modelId", "8761B100").put("shortModelId", "1A").put("otaType", 1);
    }

    @Test
    public void singleOtaSendsTheFirmwareWithProgressAndKeepsTheScreenOn() throws Exception {
        String url = start(A);
        send("OTA", "ota1", new JSONObject().put("mac", A).put("url", url));
        // The first progress event for A must have stage 4, and the screen is kept on while the
        // transfer runs. Once stage 5 arrives with progress 100, the flag must be cleared again.
        assertEquals(4, waitCall("onOTAProgressChange", A, 10000).getInt("stage"));
        assertTrue(keepsScreenOn());
        List<Integer> progress = progressUntil(A, 5);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The answer comes as a page call named after the callback id, so mac is null and a call
        // with any mac matches.
        assertEquals(200, waitCall("ota1", null, 2000).getInt("code"));
        assertArrayEquals(IMAGE, VirtualMesh.getLight(A).getFirmwareImage());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void singleOtaFailsOnMissingFirmwareAndOnADeviceOutOfRange() throws Exception {
        String url = start(A, B);
        // The server has no none.bin, so the callback answers -1, A then gets stage 6, and no
        // image is written.
        send("OTA", "ota404", new JSONObject().put("mac", A).put("url", server.url() + "/firmware/none.bin"));
        assertEquals(-1, waitCall("ota404", null, 10000).getInt("code"));
        JSONObject failed = waitCall("onOTAProgressChange", A, 1000);
        assertEquals(6, failed.getInt("stage"));
        assertNull(VirtualMesh.getLight(A).getFirmwareImage());

        // B leaves range after start, so this failure happens at the device rather than at the
        // download. The code is only required to differ from 200.
        VirtualMesh.setInRange(B, false);
        send("OTA", "otaGone", new JSONObject().put("mac", B).put("url", url));
        assertNotEquals(200, waitCall("otaGone", null, 15000).getInt("code"));
        assertEquals(6, waitCall("onOTAProgressChange", B, 1000).getInt("stage"));
        assertFalse(keepsScreenOn());
    }

    @Test
    public void batchOtaTransfersTheBlobToTheDistributorAndTheTargetsReport() throws Exception {
        String url = start(A, B);
        meshExtend(A, true);
        // answered once the distributor took the BLOB and starts handing it on (progress 50)
        String answer = mesh.page.call("SIGMesh", "batchOTA", batch(url, A, B));
        assertEquals(200, new JSONObject(answer).getInt("code"));
        // download 0..10, BLOB set-up 11..13, chunks up to 50, then the target's own reports 75, 100
        List<Integer> progress = progressUntil(B, 5);
        assertTrue(progress.toString(), progress.containsAll(Arrays.asList(11, 13, 50, 75, 100)));
        // A also runs to stage 5, and 75 must be among its values; its other ranges are not
        // checked.
        assertTrue(progressUntil(A, 5).contains(75));
        JSONObject info = waitCall("onEventMessage", B, 2000);
        assertEquals("onMeshOTAInfoChange", info.getString("event"));
        // Both lights end with the full image, A included, which is the one whose mesh-extend flag
        // enables the batch.
        assertArrayEquals(IMAGE, VirtualMesh.getLight(A).getFirmwareImage());
        assertArrayEquals(IMAGE, VirtualMesh.getLight(B).getFirmwareImage());
    }

    @Test
    public void batchOtaFailsWithoutMeshExtendOrFirmware() throws Exception {
        String url = start(A, B);
        meshExtend(A, false);
        // With A's mesh extend off, the call answers 500 at once, and B, the only target, gets
        // stage 6.
        assertEquals(500, new JSONObject(mesh.page.call("SIGMesh", "batchOTA", batch(url, B))).getInt("code"));
        assertEquals(6, waitCall("onOTAProgressChange", B, 1000).getInt("stage"));

        meshExtend(A, true);
        // With mesh extend on but a firmware the server lacks, the answer is 400 and B receives no
        // image.
        String answer = mesh.page.call("SIGMesh", "batchOTA", batch(server.url() + "/firmware/none.bin", B));
        assertEquals(400, new JSONObject(answer).getInt("code"));
        assertNull(VirtualMesh.getLight(B).getFirmwareImage());
    }

    @Test
    public void stopOtaEndsTheBlobTransfer() throws Exception {
        String url = start(A, B);
        meshExtend(A, true);
        send("batchOTA", "b1", batch(url, B));
        int progress;
        do {
            // Reads B's progress until it passes 15, which lies in the chunk range (after set-up
            // 11..13), so the stop arrives mid-transfer.
            progress = waitCall("onOTAProgressChange", B, 10000).getInt("progress");
        } while (progress < 16);
        String answer = mesh.page.call("SIGMesh", "stopOTA", new JSONObject().put("version", "1.2.3").put("modelId", "8761B100").put("shortModelId", "1A"));
        assertEquals(200, new JSONObject(answer).getInt("code"));
        JSONObject stopped;
        // Events already on their way may still carry progress; the loop runs until stage 6, whose
        // progress must be -1.
        do {
            stopped = waitCall("onOTAProgressChange", B, 2000);
        } while (stopped.getInt("stage") != 6);
        assertEquals(-1, stopped.getInt("progress"));
        // The condition is never true, so this only waits 1 s, giving any late chunk time to land
        // before the check that B holds no image.
        Launcher.waitFor(() -> false, 1000);
        assertNull(VirtualMesh.getLight(B).getFirmwareImage());
    }
}
