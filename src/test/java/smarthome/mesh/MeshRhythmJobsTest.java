package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnorex.bean.RhyBLEMeshDevice;
import com.garnorex.lua.AudioData;
import com.garnorex.lua.AudioFrameBatch;
import com.garnorex.sender.RhythmSender;
import com.garnorex.sender.TcpRhythmSender;
import com.garnorex.sender.lua.TwccResponseListener;
import com.garnorex.sender.lua.TwccStats;
import com.garnorex.sender.lua.UdpV2Sender;
import com.telink.ble.mesh.foundation.VirtualLight;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import smarthome.Launcher;
import smarthome.MeshStandIn;
import standin.MqttStandIn;
import standin.RhythmUdpPeer;

/** Music rhythm over BLE mesh (and the page's rhythm actions), UDP and TCP; device index and light-script flags reported over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class MeshRhythmJobsTest {

    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";

    /** Rhythm enable and frames from the BLE sender reach the light of the listed device index only; the page reads the state and sets the stop action. */
    @Test
    public void bleRhythmReachesTheListedLights() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        VirtualMesh.getLight(MAC1).setDeviceIndex(3);
        VirtualMesh.getLight(MAC2).setDeviceIndex(4);
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(MAC1);
        info.cachePrivateGroupControlInfo.deviceIndex = 3;
        DeviceInfoFileCacheInstance.getInstance().put(MAC1, info);
        int lightness2 = VirtualMesh.getLight(MAC2).getLightness();

        RhythmSender sender = new RhyBLEMeshDevice("d1", "strip", new JSONObject().put("mac", MAC1), Collections.singleton(3)).getSender();
        sender.setRhythmEnableV3(new HashSet<>(Collections.singleton(MAC1)), (byte) 1, null);
        JSONObject effect = new JSONObject().put("dimming", 50).put("color", 0x00FF00).put("fading", 300);
        sender.sendRhythm("transferRhythm", new JSONObject().put("selectedMacsRhythmV3", new JSONArray().put(MAC1))
                .put("supportV3RhythmDeviceCount", 1).put("supportPrivateGroupControl", true)
                .put("effects", new JSONArray().put(effect).put(effect)));
        VirtualLight light = VirtualMesh.getLight(MAC1);
        Launcher.waitFor(() -> light.getHue() == 21845, 5000);
        assertEquals(21845, light.getHue());
        assertEquals(lightness2, VirtualMesh.getLight(MAC2).getLightness());

        JSONObject status = call(mesh, "getLightsRhythmStatus", new JSONObject().put("mac", MAC1)).getJSONObject("data");
        assertEquals(1, status.getInt("support"));
        assertEquals(1, status.getInt("status"));

        // when the rhythm stops: on/off model, off
        JSONObject stop = new JSONObject().put("mac", MAC1).put("models", new JSONArray().put(new JSONObject().put("modelId", 0x1000).put("value", 0)));
        assertEquals(200, call(mesh, "setVoiceRhythmStopAttr", stop).getInt("code"));
        assertEquals(0, light.getProperty(0x0207)[0]);

        // a light out of range never answers
        VirtualMesh.setInRange(MAC2, false);
        assertFalse(call(mesh, "getLightsRhythmStatus", new JSONObject().put("mac", MAC2)).getInt("code") == 200);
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

    /** An audio frame batch goes to the lights' UDP peer as one packet; the peer's TWCC report comes back to the listener as loss rate and latency. */
    @Test
    public void udpRhythmReachesThePeerAndReportsBack() throws Exception {
        try (RhythmUdpPeer peer = RhythmUdpPeer.start()) {
            MeshStandIn.start();
            float[] summary = {-1, -1};
            TwccResponseListener listener = new TwccResponseListener("", new ArrayList<>(), "258", new TwccResponseListener.TwccCallback() {
                @Override
                public void onStats(TwccStats stats) {
                }

                @Override
                public void onSummary(float dropRate, float delayVariationRate, int delay) {
                    summary[0] = dropRate;
                    summary[1] = delay;
                }
            });
            AudioData audio = new AudioData();
            audio.type = 1;
            audio.feature = 300;
            audio.level = 5;
            audio.enabled = true;
            AudioFrameBatch batch = new AudioFrameBatch(Collections.singletonList(audio));
            batch.timestamp = 1000;
            new UdpV2Sender("258").setMessageListener(batch, listener);
            Launcher.waitFor(() -> summary[0] != -1, 5000);

            byte[] packet = peer.received().get(0);
            // chord packet, no response flag, seq, version 1, device 258 LE, data length 36 LE
            assertEquals("[11, 0, 2, 1, 2, 1, 0, 0, 36, 0]", Arrays.toString(Arrays.copyOf(packet, 10)));
            // two TLVs: the timestamp (1000), then the audio feature
            assertEquals("[2, 9, 0, 1, 5, 7, -24, 3, 0, 0, 26, 0, 2, 22, 1, 0, 44, 1, 5, 1]", Arrays.toString(Arrays.copyOfRange(packet, 10, 30)));
            assertEquals(10f, summary[0], 0.01f);
            assertEquals(40f, summary[1], 0.01f);
        }
    }

    /** A TCP rhythm frame goes on its session to the device with the next sequence number; what the device sends back reaches the page as Tcp.onMessage. */
    @Test
    public void tcpRhythmReachesTheDeviceAndItsAnswerThePage() throws Exception {
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            device.setSoTimeout(5000);
            MeshStandIn mesh = MeshStandIn.start();
            new TcpRhythmSender("s1", "127.0.0.1:" + device.getLocalPort(), 10, "dev1")
                    .sendRhythm("rhythm", new JSONObject().put("payload", new JSONObject().put("effect", 1)));
            try (Socket session = device.accept()) {
                session.setSoTimeout(5000);
                byte[] buffer = new byte[1024];
                JSONObject sent = new JSONObject(new String(buffer, 0, session.getInputStream().read(buffer), StandardCharsets.UTF_8));
                assertEquals(13, sent.getJSONObject("payload").getLong("ascNumber"));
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
            }
        }
    }

    private static JSONObject call(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        String answer = mesh.page.call("SIGMesh", action, data);
        return new JSONObject(answer);
    }
}
