package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.garnorex.event.TWCCEvent;
import com.telink.ble.mesh.foundation.VirtualLight;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import smarthome.Launcher;
import smarthome.MeshStandIn;
import standin.MqttStandIn;
import standin.RhythmUdpPeer;

/** Music rhythm from the page (VoiceRhythm) over BLE mesh (and the page's mesh rhythm actions), UDP and TCP; device index and light-script flags reported over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class MeshRhythmJobsTest {

    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";

    /**
     * The page's rhythm over BLE mesh: enable and the microphone's frames (a 1 kHz tone: green) reach
     * the light of the listed device index only; the page reads the state and sets the stop action;
     * stop turns the light's rhythm off.
     */
    @Test
    public void bleRhythmReachesTheListedLights() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        VirtualMesh.getLight(MAC1).setDeviceIndex(3);
        VirtualMesh.getLight(MAC2).setDeviceIndex(4);
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(MAC1);
        info.cachePrivateGroupControlInfo.support = true;
        info.cachePrivateGroupControlInfo.deviceIndex = 3;
        DeviceInfoFileCacheInstance.getInstance().put(MAC1, info);
        int lightness2 = VirtualMesh.getLight(MAC2).getLightness();
        microphone();

        JSONObject device = new JSONObject().put("protocolType", "BLEMesh").put("protocolData", new JSONObject().put("mac", MAC1));
        assertEquals(200, rhythm(mesh, "start", new JSONObject().put("devices", new JSONArray().put(device))).getInt("code"));
        VirtualLight light = VirtualMesh.getLight(MAC1);
        Launcher.waitFor(() -> light.getHue() == 21845, 5000);
        assertEquals(21845, light.getHue());
        assertEquals(1, light.getProperty(0x0107)[0]);
        assertEquals(lightness2, VirtualMesh.getLight(MAC2).getLightness());

        JSONObject status = call(mesh, "getLightsRhythmStatus", new JSONObject().put("mac", MAC1)).getJSONObject("data");
        assertEquals(1, status.getInt("support"));
        assertEquals(1, status.getInt("status"));
        // a light outside the rhythm
        assertEquals(0, call(mesh, "getLightsRhythmStatus", new JSONObject().put("mac", MAC2)).getJSONObject("data").getInt("status"));

        // when the rhythm stops: on/off model, off
        JSONObject stop = new JSONObject().put("mac", MAC1).put("models", new JSONArray().put(new JSONObject().put("modelId", 0x1000).put("value", 0)));
        assertEquals(200, call(mesh, "setVoiceRhythmStopAttr", stop).getInt("code"));
        assertEquals(0, light.getProperty(0x0207)[0]);

        assertEquals(200, rhythm(mesh, "stop", null).getInt("code"));
        Launcher.waitFor(() -> light.getProperty(0x0107)[0] == 0, 5000);
        assertEquals(0, light.getProperty(0x0107)[0]);
    }

    /** A light coming online gets its cloud device index and reports it, and its light-script flags, over MQTT; a light without private group control reports no index. */
    @Test
    public void deviceIndexAndLightScriptFlagsArePublished() throws Exception {
        MqttStandIn.clear();
        DeviceInfoFileCacheInstance cache = DeviceInfoFileCacheInstance.getInstance();
        DeviceInfoFileCacheInstance.DeviceInfo info1 = cache.getDeviceInfoNotNull(MAC1);
        info1.deviceId = "dev1";
        info1.supportLuaLightEngine = true;
        info1.hasReportedLightScriptFlags = false;
        info1.cachePrivateGroupControlInfo.support = true;
        info1.cachePrivateGroupControlInfo.deviceIndex = 0;
        info1.cachePrivateGroupControlInfo.cloudDeviceIndex = 7;
        info1.cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags = false;
        cache.put(MAC1, info1);
        DeviceInfoFileCacheInstance.DeviceInfo info2 = cache.getDeviceInfoNotNull(MAC2);
        info2.deviceId = "dev2";
        info2.cachePrivateGroupControlInfo.support = false;
        cache.put(MAC2, info2);

        MeshStandIn.start(MAC1, MAC2);
        Launcher.waitFor(() -> MqttStandIn.published().size() >= 2, 10000);
        assertEquals(7, VirtualMesh.getLight(MAC1).getDeviceIndex());
        List<JSONObject> published = MqttStandIn.published();
        assertEquals(2, published.size());
        JSONObject attrs = new JSONObject();
        for (JSONObject p : published) {
            assertTrue(p.getString("topic").matches("iot/v1/cb/.*/app/agentSetDevAttrNotif"));
            JSONObject payload = p.getJSONObject("message").getJSONObject("payload");
            assertEquals("dev1", payload.getString("devId"));
            JSONObject attr = payload.getJSONObject("attr");
            for (String key : new String[]{"bleMeshDeviceIndex", "lightScriptFlags"}) {
                if (attr.has(key)) attrs.put(key, attr.get(key));
            }
        }
        assertEquals(7, attrs.getInt("bleMeshDeviceIndex"));
        assertEquals("0003140601FFFF00000000", attrs.getString("lightScriptFlags"));
        assertTrue(cache.getDeviceInfoNotNull(MAC1).cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags);
        assertTrue(cache.getDeviceInfoNotNull(MAC1).hasReportedLightScriptFlags);
    }

    /**
     * The page's rhythm to Wi-Fi Lua lights: needs the microphone permission; each packet to the
     * lights' UDP peer carries the timestamp and the microphone's audio features (a 1 kHz tone); the
     * peer's TWCC report comes back as loss rate and latency; stop ends the packets.
     */
    @Test
    public void udpRhythmReachesThePeerAndReportsBack() throws Exception {
        try (RhythmUdpPeer peer = RhythmUdpPeer.start()) {
            MeshStandIn mesh = MeshStandIn.start();
            TwccReports reports = new TwccReports();
            EventBus.getDefault().register(reports);
            JSONObject device = new JSONObject().put("protocolType", "LUA-UDP").put("protocolData", new JSONObject().put("groupId", 258))
                    .put("pixelInfoList", new JSONArray().put(new JSONObject().put("mac", "DC547569DF88").put("ip", "127.0.0.1").put("isMajor", true)))
                    .put("pixelCount", 1);
            JSONObject params = new JSONObject().put("devices", new JSONArray().put(device));
            JSONObject denied = rhythm(mesh, "start", params);
            assertEquals(-1, denied.getInt("code"));
            assertEquals("no RECORD_AUDIO permission", denied.getString("desc"));

            microphone();
            assertEquals(200, rhythm(mesh, "start", params).getInt("code"));
            assertTrue(rhythm(mesh, "isRhythm", null).getBoolean("data"));
            Launcher.waitFor(() -> reports.summary != null, 5000);
            EventBus.getDefault().unregister(reports);
            assertEquals(10f, reports.summary.droppedRate, 0.01f);
            assertEquals(40, reports.summary.P99Latency);

            byte[] packet = peer.received().get(0);
            // chord packet, no response flag, seq, version 1, device 258 LE, data length LE
            assertEquals("[11, 0, 2, 1, 2, 1, 0, 0]", Arrays.toString(Arrays.copyOf(packet, 8)));
            assertEquals(packet.length - 12, (packet[8] & 0xFF) | (packet[9] & 0xFF) << 8);
            // TLVs: the count, the timestamp, then the audio features: type 1, index 0, 1000 Hz, volume 84
            assertEquals("[9, 0, 1, 5, 7]", Arrays.toString(Arrays.copyOfRange(packet, 11, 16)));
            assertEquals("[26, 0, 2, 22, 1, 0, -24, 3, 84]", Arrays.toString(Arrays.copyOfRange(packet, 20, 29)));

            assertEquals(200, rhythm(mesh, "stop", null).getInt("code"));
            assertFalse(rhythm(mesh, "isRhythm", null).getBoolean("data"));
            int sent = peer.received().size();
            Launcher.waitFor(() -> false, 300);
            assertEquals(sent, peer.received().size());
        }
    }

    /** The page's rhythm to a TCP device goes on its session with the next sequence number; what the device sends back reaches the page as Tcp.onMessage. */
    @Test
    public void tcpRhythmReachesTheDeviceAndItsAnswerThePage() throws Exception {
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            device.setSoTimeout(5000);
            MeshStandIn mesh = MeshStandIn.start();
            microphone();
            JSONObject tcp = new JSONObject().put("protocolType", "TCP").put("protocolData", new JSONObject().put("sessionId", "s1")
                    .put("address", "127.0.0.1:" + device.getLocalPort()).put("ascNumber", 10).put("devId", "dev1"));
            assertEquals(200, rhythm(mesh, "start", new JSONObject().put("devices", new JSONArray().put(tcp))).getInt("code"));
            try (Socket session = device.accept()) {
                session.setSoTimeout(5000);
                byte[] buffer = new byte[1024];
                JSONObject sent = new JSONObject(new String(buffer, 0, session.getInputStream().read(buffer), StandardCharsets.UTF_8));
                assertEquals(13, sent.getJSONObject("payload").getLong("ascNumber"));
                assertEquals(2, sent.getJSONObject("payload").getJSONArray("effects").length());
                session.getOutputStream().write("{\"ack\":1}".getBytes(StandardCharsets.UTF_8));
                JSONObject[] answer = new JSONObject[1];
                Launcher.waitFor(() -> {
                    for (JSONObject call : mesh.page.pageCalls()) {
                        JSONObject data = call.optJSONObject("data");
                        if ("Tcp".equals(call.optString("handlerName")) && data != null && data.has("sessionId") && data.optString("message").contains("ack\":1")) {
                            answer[0] = data;
                        }
                    }
                    return answer[0] != null;
                }, 5000);
                assertEquals("s1", answer[0].getString("sessionId"));
            } finally {
                rhythm(mesh, "stop", null);
            }
        }
    }

    /** TWCC reports of the rhythm (EventBus), the first with a loss rate. */
    public static class TwccReports {
        volatile TWCCEvent summary;

        @Subscribe
        public void onTwcc(TWCCEvent event) {
            if (summary == null && event.droppedRate != -1) {
                summary = event;
            }
        }
    }

    /** The phone's microphone, permitted, hears a 1 kHz tone at half of full scale. */
    private static void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        long[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) Math.round(16384 * Math.sin(2 * Math.PI * 1000 * at[0]++ / 16000));
                }
                return sizeInShorts;
            }
        });
    }

    private static JSONObject rhythm(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        return new JSONObject(mesh.page.call("VoiceRhythm", action, data));
    }

    private static JSONObject call(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        String answer = mesh.page.call("SIGMesh", action, data);
        return new JSONObject(answer);
    }
}
