/*
 * Exercises the "SIGMesh" page actions that write settings to lights and read them back. Each test
 * starts the mesh with one or two lights and sends actions through the page bridge. It then checks
 * both the answer JSON and the state held by VirtualMesh, such as timer bytes, property bytes,
 * unicast address, battery and charge records. Failure cases take a light out of range, use a mac
 * that is not in the mesh, or remove a battery, and expect the codes -1, 404 and 408. The last
 * test checks the per-day charge record file that is written after a reconnect.
 */
package smarthome.mesh;

import static org.junit.Assert.assertArrayEquals;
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


import smarthome.Launcher;
import smarthome.MeshStandIn;

/** Page jobs "SIGMesh": timers and countdowns, sensor and security settings, mesh addresses and keys, battery. */
@RunWith(RobolectricTestRunner.class)
public class MeshTimerSensorJobsTest {

    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";

    /** setTimer stores the timer on each device (each endpoint with its own colour), removeTimer deletes it; countdowns run on the light. */
    @Test
    public void timersAndCountdownReachTheLights() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        // One timer goes to two lights at different timerAddress slots. Its action carries its own
        // dimming and colour plus a single endpoint entry with its own dimming and colour.
        JSONObject timer = new JSONObject().put("timerId", "t1").put("enable", true).put("repeat", 0x7F).put("hour", 7).put("minute", 30)
                .put("devices", new JSONArray().put(new JSONObject().put("mac", MAC1).put("timerAddress", 3))
                        .put(new JSONObject().put("mac", MAC2).put("timerAddress", 4)))
                .put("action", new JSONObject().put("type", 4).put("dimming", 80).put("RGB", "#0000FF")
                        .put("endpointAction", new JSONArray().put(new JSONObject().put("dimming", 50).put("RGB", "#FF8000"))));

        JSONObject answer = call(mesh, "setTimer", timer);
        assertEquals(200, answer.getInt("code"));
        // allSuccess is true only here, where both lights are in range.
        assertTrue(answer.getJSONObject("data").getBoolean("allSuccess"));
        // enable, repeat, hour, minute, type 4, dimming, one endpoint: its dimming and colour
        byte[] stored = {1, 0x7F, 7, 30, 4, 80, 1, 50, (byte) 0xFF, (byte) 0x80, 0};
        // The endpoint colour "#FF8000" becomes the bytes 0xFF, 0x80, 0x00, which close the array.
        // The action's dimming 80 sits after the type 4, but the action's own RGB is not among the
        // stored bytes.
        assertArrayEquals(stored, VirtualMesh.getLight(MAC1).getTimer(3));
        assertArrayEquals(stored, VirtualMesh.getLight(MAC2).getTimer(4));

        // The same timer object is reused, so removeTimer targets the same two lights at slots 3
        // and 4.
        assertEquals(200, call(mesh, "removeTimer", timer).getInt("code"));
        assertNull(VirtualMesh.getLight(MAC1).getTimer(3));
        assertNull(VirtualMesh.getLight(MAC2).getTimer(4));

        assertEquals(200, call(mesh, "setCountdown", new JSONObject().put("mac", MAC1).put("CountDownEnable", 1).put("CountDownType", 1).put("CountDown", 600)).getInt("code"));
        assertEquals(1, VirtualMesh.getLight(MAC1).getProperty(0x030B)[0]);
        JSONObject countdown = call(mesh, "getCountdown", new JSONObject().put("mac", MAC1)).getJSONObject("data");
        assertEquals(1, countdown.getInt("CountDownEnable"));
        assertEquals(1, countdown.getInt("CountDownType"));
        // The light counts the 600 seconds down, so the read may be a few seconds lower. The range
        // allows up to ten seconds between set and get instead of requiring exactly 600.
        assertTrue(countdown.getInt("CountDown") > 590 && countdown.getInt("CountDown") <= 600);

        // a light out of range never answers: its timer fails
        VirtualMesh.setInRange(MAC2, false);
        // Only the devices list is replaced, so the light that is now out of range is the sole
        // target, at a fresh slot 5; the other timer fields are kept.
        timer.put("devices", new JSONArray().put(new JSONObject().put("mac", MAC2).put("timerAddress", 5)));
        JSONObject failed = call(mesh, "setTimer", timer);
        // With its only device failing, the whole call answers -1 and the light stores nothing at
        // slot 5.
        assertEquals(-1, failed.getInt("code"));
        assertNull(VirtualMesh.getLight(MAC2).getTimer(5));
    }

    /** Detection modes, temporary control duration, PIR sensitivity, alarm status and capped alarm are set on the light and read back. */
    @Test
    public void sensorSettingsAreSetAndReadBack() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1);
        VirtualLight light = VirtualMesh.getLight(MAC1);

        assertEquals(200, call(mesh, "setDetectionMode", new JSONObject().put("mac", MAC1).put("mode", 2).put("duration", 90)
                .put("lum", 60).put("timeSpan", "18:30-06:00").put("ecoTimeSpan", "")).getInt("code"));
        // The read is keyed by mode, so it returns the values set for mode 2: duration, lum and
        // timeSpan.
        JSONObject detect = call(mesh, "getDetectionMode", new JSONObject().put("mac", MAC1).put("mode", 2)).getJSONObject("data");
        assertEquals(90, detect.getInt("duration"));
        assertEquals(60, detect.getInt("lum"));
        assertEquals("18:30-06:00", detect.getString("timeSpan"));

        assertEquals(200, call(mesh, "setCurrentDetectionMode", new JSONObject().put("mac", MAC1).put("mode", 2)).getInt("code"));
        // Switching the current mode writes the mode number into the first byte of the light's
        // property.
        assertEquals(2, light.getProperty(0x0109)[0]);
        assertEquals(2, call(mesh, "getCurrentDetectionMode", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("mode"));

        assertEquals(200, call(mesh, "setTemporaryControlDuration", new JSONObject().put("mac", MAC1).put("duration", 300)).getInt("code"));
        // 300 is stored in two bytes, low byte first: 300 = 1 × 256 + 44, giving {44, 1}.
        assertArrayEquals(new byte[]{44, 1}, light.getProperty(0x010A));
        assertEquals(300, call(mesh, "getTemporaryControlDuration", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("duration"));

        assertEquals(200, call(mesh, "setPIRConfig", new JSONObject().put("mac", MAC1).put("level", 3)).getInt("code"));
        assertEquals(3, call(mesh, "getPIRConfig", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("level"));

        assertEquals(200, call(mesh, "setAlarmStatus", new JSONObject().put("mac", MAC1).put("status", 1)).getInt("code"));
        assertEquals(1, light.getProperty(0x0209)[0]);
        assertEquals(1, call(mesh, "getAlarmStatus", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("status"));

        assertEquals(200, call(mesh, "setSingleCappedAlarm", new JSONObject().put("mac", MAC1).put("onOff", 1)).getInt("code"));
        assertEquals(1, call(mesh, "getSingleCappedAlarm", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("onOff"));

        // an unknown device
        assertEquals(404, call(mesh, "getPIRConfig", new JSONObject().put("mac", "A4C1380000FF")).getInt("code"));
    }

    /** Security alarm, energy mode and wall washer light; the provisioner's address, the network keys and a device's address. */
    @Test
    public void securityProductsAndNetworkInfo() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1);
        VirtualLight light = VirtualMesh.getLight(MAC1);

        assertEquals(200, call(mesh, "setSecurityAlarm", new JSONObject().put("mac", MAC1).put("enable", 1)).getInt("code"));
        assertEquals(1, light.getProperty(0x0202)[0]);
        assertEquals(1, call(mesh, "getSecurityAlarm", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("enable"));
        assertEquals(200, call(mesh, "cancelSecurityAlarm", new JSONObject().put("mac", MAC1)).getInt("code"));
        // Cancelling clears the same property byte that setSecurityAlarm set to 1, rather than
        // removing the property.
        assertEquals(0, light.getProperty(0x0202)[0]);

        assertEquals(200, call(mesh, "setEnergyMode", new JSONObject().put("mac", MAC1).put("mode", 2)).getInt("code"));
        assertEquals(2, call(mesh, "getEnergyMode", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("mode"));
        assertEquals(200, call(mesh, "controlWallWasherLight", new JSONObject().put("mac", MAC1).put("onOff", 1)).getInt("code"));
        // The wall washer on/off state is written to its own property byte and read back by
        // getWallWasherLightStatus below.
        assertEquals(1, light.getProperty(0x020B)[0]);
        assertEquals(1, call(mesh, "getWallWasherLightStatus", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("onOff"));

        JSONObject provisioner = call(mesh, "getProvisionerAddress", new JSONObject()).getJSONObject("data");
        // Only a positive value is required; the exact provisioner address is not fixed by the
        // test.
        assertTrue(provisioner.getInt("provisionerAddress") > 0);
        JSONObject keys = call(mesh, "getNetworkEncryptInfo", new JSONObject()).getJSONObject("data");
        // Only the lengths of the two keys are checked, never their contents.
        assertEquals(32, keys.getString("netKey").length());
        assertEquals(32, keys.getString("appKey").length());
        // The page gets the same unicast address that the light holds, and an unknown mac gives
        // 404 on the next line.
        assertEquals(light.getUnicastAddress(), call(mesh, "getDeviceAddress", new JSONObject().put("mac", MAC1)).getJSONObject("data").getInt("address"));
        assertEquals(404, call(mesh, "getDeviceAddress", new JSONObject().put("mac", "A4C1380000FF")).getInt("code"));
    }

    /** getBattery reads the light and fills the cache getCacheBattery answers from; a low battery the light reports reaches the page. */
    @Test
    public void batteryLevelCacheAndLowBatteryEvent() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);

        JSONObject battery = call(mesh, "getBattery", new JSONObject().put("mac", MAC1)).getJSONObject("data");
        // A full battery is 100, and the answer omits chargeState entirely instead of sending a
        // default value.
        assertEquals(100, battery.getInt("battery"));
        assertFalse(battery.has("chargeState"));
        // getCacheBattery takes an array of macs and answers an array. With one mac requested it
        // holds one entry, filled by the getBattery read above.
        JSONArray cached = call(mesh, "getCacheBattery", new JSONObject().put("macs", new JSONArray().put(MAC1))).getJSONArray("data");
        assertEquals(1, cached.length());
        assertEquals(100, cached.getJSONObject(0).getInt("battery"));

        mesh.page.pageCalls();
        // The light itself reports the drop to 15 with no request from the page, so only an event
        // pushed to the page can reveal it.
        VirtualMesh.setBattery(MAC1, 15);
        JSONObject[] event = new JSONObject[1];
        Launcher.waitFor(() -> {
            for (JSONObject call : mesh.page.pageCalls()) {
                // A page call's data may arrive as a JSON object or as a string holding JSON.
                // parse returns null for anything else, and that entry is skipped.
                JSONObject data = call.optJSONObject("data") != null ? call.optJSONObject("data") : parse(call.optString("data"));
                if (data != null && "lowBatteryEvent".equals(data.optString("event"))) {
                    event[0] = data;
                }
            }
            return event[0] != null;
        }, 3000);
        assertNotNull(event[0]);
        assertEquals(MAC1, event[0].getString("mac"));
        assertEquals(15, event[0].getInt("battery"));
        // The cache already holds 15 from the pushed event, without another getBattery call.
        assertEquals(15, call(mesh, "getCacheBattery", new JSONObject().put("macs", new JSONArray().put(MAC1))).getJSONArray("data").getJSONObject(0).getInt("battery"));

        // a light without a battery leaves the read unanswered
        VirtualMesh.getLight(MAC2).battery = -1;
        // A battery of -1 leaves the read unanswered, and the page receives 408.
        assertEquals(408, call(mesh, "getBattery", new JSONObject().put("mac", MAC2)).getInt("code"));
    }

    /** When the mesh connects and is idle, each online light that keeps charge records has them fetched page by page and kept per day; a complete day is marked reported. */
    @Test
    public void chargeRecordsAreFetchedWhenTheMeshConnects() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        fendevex.cache.cachemodule.DeviceInfoFileCacheInstance cache = fendevex.cache.cachemodule.DeviceInfoFileCacheInstance.getInstance();
        for (String mac : new String[]{MAC1, MAC2}) {
            // Both lights get mesh extend support, but only MAC1 keeps charge records. MAC2
            // therefore serves to show that a light without that support produces no record file.
            fendevex.cache.cachemodule.DeviceInfoFileCacheInstance.DeviceInfo info = cache.getDeviceInfoNotNull(mac);
            info.supportMeshExtend = true;
            info.supportBatteryChargeRecord = mac.equals(MAC1);
            cache.put(mac, info);
        }
        // 2024-05-01 21:00 UTC, then hourly to 2024-05-02 02:00
        for (int i = 0; i < 6; i++) {
            // Six records one hour apart (3600 s). One field rises by 4 per record, so the records
            // are not identical.
            VirtualMesh.getLight(MAC1).addChargeRecord(1714597200L + i * 3600, 37, 50 + i * 4, 55, 1, 80, 600);
        }
        call(mesh, "disconnectMeshNetwork", new JSONObject());
        // Records are fetched when the mesh connects, so a disconnect followed by a connect starts
        // the fetch; both answers are ignored.
        call(mesh, "connectMeshNetwork", new JSONObject());
        java.io.File dir = new java.io.File(mesh.activity.getFilesDir(), "battery");
        java.io.File file = new java.io.File(dir, "battery_record_" + MAC1 + ".json");
        // Waits up to 10 s until the file exists, holds the later day, and has at least one day
        // marked reported. An unreadable file reads as "" and just fails this check until it can
        // be read.
        assertTrue(Launcher.waitFor(() -> file.exists() && read(file).contains("2024-05-02") && read(file).contains("\"reported\":true"), 10000));
        // The file is a JSON array of day objects, each with day, recordList and reported.
        JSONArray days = new JSONArray(read(file));
        int records = 0;
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            records += day.getJSONArray("recordList").length();
            if (day.getString("day").equals("2024-05-01")) {
                assertTrue(day.getBoolean("reported"));
                // The earlier day is complete, so it is marked reported and holds three of the six
                // hourly records.
                assertEquals(3, day.getJSONArray("recordList").length());
            }
        }
        // All six records are stored across the days, with none lost or duplicated.
        assertEquals(6, records);
        assertFalse(new java.io.File(dir, "battery_record_" + MAC2 + ".json").exists());
    }

    /**
     * Returns "" on an I/O error, so a polling caller sees a failed check instead of an exception.
     */
    private static String read(java.io.File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Returns the whole answer object so that callers can read both code and data. The failure
     * message includes the request data.
     */
    private static JSONObject call(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        String answer = mesh.page.call("SIGMesh", action, data);
        assertNotNull("no answer to " + action + " " + data, answer);
        return new JSONObject(answer);
    }

    /**
     * Returns null for text that is not a JSON object, so callers can test the result instead of
     * catching.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
