/*
 * Exercises the SIGMesh scan, provisioning and removal page actions against VirtualMesh lights,
 * each test starting its own MeshStandIn. page.call returns its answer string directly. For
 * page.send with a callbackId, answers reads the answers back from the WVJBWebView log.
 * waitForBroadcast reads scan results from onBroadcast page calls, and cloud effects are checked
 * through mesh.cloud for the HOUSE entry. Adding a light requires a scan that saw it first:
 * without one the answer is 404.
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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fendevex.SIGMesh;
import fendevex.util.LDSMeshUtil;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/** Page jobs "SIGMesh" scan, addDevice, addDevices, stopScan and removeDevice against the virtual mesh. */
@RunWith(RobolectricTestRunner.class)
public class MeshProvisionJobsTest {

    /**
     * The NEW macs are added as unprovisioned lights after start. The OLD macs are passed to
     * MeshStandIn.start, and the remove tests treat them as members of the mesh.
     */
    private static final String NEW1 = "A4C138000011";
    private static final String NEW2 = "A4C138000012";
    private static final String OLD1 = "A4C138000001";
    private static final String OLD2 = "A4C138000002";

    @Test
    public void scanReportsUnprovisionedLightsUntilStopScan() throws Exception {
        // Started with no lights; NEW1 is added afterwards, so only the scan can find it.
        MeshStandIn mesh = MeshStandIn.start();
        VirtualMesh.addLight(NEW1);

        assertEquals(200, code(mesh.page.call("SIGMesh", "startScan", new JSONObject())));
        JSONObject found = waitForBroadcast(mesh, NEW1);
        assertNotNull(found);
        assertEquals(NEW1, found.getString("mac"));

        assertEquals(200, code(mesh.page.call("SIGMesh", "stopScan", new JSONObject())));
        // A light added after stopScan must go unreported, so waitForBroadcast runs out its 3 s
        // and returns null.
        VirtualMesh.addLight(NEW2);
        assertNull(waitForBroadcast(mesh, NEW2));
    }

    @Test
    public void addDeviceProvisionsTheScannedLight() throws Exception {
        MeshStandIn mesh = MeshStandIn.start();
        VirtualMesh.addLight(NEW1);
        mesh.page.call("SIGMesh", "startScan", new JSONObject());
        assertNotNull(waitForBroadcast(mesh, NEW1));

        // The answer names the mac and the node address given to it, and the light's unicast
        // address must equal that node address.
        JSONObject answer = new JSONObject(mesh.page.call("SIGMesh", "addDevice", new JSONObject().put("mac", NEW1)));
        assertEquals(200, answer.getInt("code"));
        assertEquals(NEW1, answer.getString("macAddress"));
        VirtualLight light = VirtualMesh.getLight(NEW1);
        assertTrue(light.isProvisioned());
        assertEquals(answer.getInt("nodeAddress"), light.getUnicastAddress());
        // the new node reaches the cloud's mesh.json and devices
        assertTrue(Launcher.waitFor(() -> mesh.cloud.deviceMacs(MeshStandIn.HOUSE).contains(NEW1), 15000));
        // meshJson is checked without a wait of its own, only once devices already lists the mac.
        assertTrue(mesh.cloud.meshJson(MeshStandIn.HOUSE).contains(NEW1));
    }

    @Test
    public void addDevicesProvisionsABatch() throws Exception {
        MeshStandIn mesh = MeshStandIn.start();
        VirtualMesh.addLight(NEW1);
        VirtualMesh.addLight(NEW2);
        mesh.page.call("SIGMesh", "startScan", new JSONObject());
        assertNotNull(waitForBroadcast(mesh, NEW1, NEW2));

        // The devices array mixes a bare mac string and an object with a mac field, so addDevices
        // has to accept both forms.
        JSONObject request = new JSONObject().put("handlerName", "SIGMesh").put("action", "addDevices").put("callbackId", "batch")
                .put("data", new JSONObject().put("devices", new JSONArray().put(NEW1).put(new JSONObject().put("mac", NEW2))));
        mesh.page.send(request.toString());
        // one answer a device, on the call's id
        assertTrue(Launcher.waitFor(() -> answers("batch").size() == 2, 10000));
        List<JSONObject> answers = answers("batch");
        // Answers are checked in request order, NEW1 first and then NEW2, and their node addresses
        // must differ.
        for (int i = 0; i < 2; i++) {
            String mac = i == 0 ? NEW1 : NEW2;
            assertEquals(200, answers.get(i).getInt("code"));
            assertEquals(mac, answers.get(i).getString("macAddress"));
            assertEquals(answers.get(i).getInt("nodeAddress"), VirtualMesh.getLight(mac).getUnicastAddress());
        }
        assertTrue(answers.get(0).getInt("nodeAddress") != answers.get(1).getInt("nodeAddress"));
        // then the mesh is connected through one of them
        assertTrue(Launcher.waitFor(() -> SIGMesh.getInstance().hasConnected(), 5000));
    }

    @Test
    public void addDeviceFailsForAnUnscannedOrGoneLight() throws Exception {
        MeshStandIn mesh = MeshStandIn.start();
        VirtualMesh.addLight(NEW1);
        VirtualMesh.addLight(NEW2);
        // No scan has run yet, so NEW1 is unknown to the app and the answer is 404, although the
        // light exists.
        assertEquals(404, code(mesh.page.call("SIGMesh", "addDevice", new JSONObject().put("mac", NEW1))));

        mesh.page.call("SIGMesh", "startScan", new JSONObject());
        assertNotNull(waitForBroadcast(mesh, NEW1));
        // The light was scanned but is now out of range, so addDevice answers -1 and NEW1 stays
        // unprovisioned.
        VirtualMesh.setInRange(NEW1, false);
        JSONObject answer = new JSONObject(mesh.page.call("SIGMesh", "addDevice", new JSONObject().put("mac", NEW1)));
        assertEquals(-1, answer.getInt("code"));
        assertFalse(VirtualMesh.getLight(NEW1).isProvisioned());

        // while a light is provisioned, the scan cannot be stopped
        mesh.page.send(new JSONObject().put("handlerName", "SIGMesh").put("action", "addDevice").put("callbackId", "add2")
                .put("data", new JSONObject().put("mac", NEW2)).toString());
        // stopScan follows the send without waiting, so it falls inside NEW2's provisioning;
        // add2's answer still arrives with 200.
        assertEquals(-1, code(mesh.page.call("SIGMesh", "stopScan", new JSONObject())));
        assertTrue(Launcher.waitFor(() -> answers("add2").size() == 1, 5000));
        assertEquals(200, answers("add2").get(0).getInt("code"));
    }

    @Test
    public void addDeviceScansAgainForALightOutOfReach() throws Exception {
        MeshStandIn mesh = MeshStandIn.start();
        VirtualMesh.addLight(NEW1);
        mesh.page.call("SIGMesh", "startScan", new JSONObject());
        assertNotNull(waitForBroadcast(mesh, NEW1));

        // out of reach when the app connects to it; back while the app scans for it again
        VirtualMesh.setInRange(NEW1, false);
        mesh.page.send(new JSONObject().put("handlerName", "SIGMesh").put("action", "addDevice").put("callbackId", "add1")
                .put("data", new JSONObject().put("mac", NEW1)).toString());
        // A SIGMesh log line starting with "scan for" is taken as the sign that the app scans
        // again; only then does NEW1 come back in range.
        assertTrue(Launcher.waitFor(() -> ShadowLog.getLogsForTag("SIGMesh").stream().anyMatch(l -> l.msg.startsWith("scan for")), 5000));
        VirtualMesh.setInRange(NEW1, true);
        assertTrue(Launcher.waitFor(() -> answers("add1").size() == 1, 5000));
        assertEquals(200, answers("add1").get(0).getInt("code"));
        assertTrue(VirtualMesh.getLight(NEW1).isProvisioned());
    }

    @Test
    public void removeDeviceResetsTheLight() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(OLD1, OLD2);

        // data true means the reset was confirmed, and the light must lose its provisioning within
        // 1 s.
        JSONObject answer = new JSONObject(mesh.page.call("SIGMesh", "removeDevice", new JSONObject().put("mac", OLD1)));
        assertEquals(200, answer.getInt("code"));
        assertTrue(answer.getBoolean("data"));
        assertTrue(Launcher.waitFor(() -> !VirtualMesh.getLight(OLD1).isProvisioned(), 1000));
        // the next upload takes it out of the cloud's mesh.json and devices
        assertTrue(Launcher.waitFor(() -> !mesh.cloud.meshJson(MeshStandIn.HOUSE).contains(OLD1), 15000));
        // OLD2 stays in devices, so only the removed mac is taken out.
        assertFalse(mesh.cloud.deviceMacs(MeshStandIn.HOUSE).contains(OLD1));
        assertTrue(mesh.cloud.deviceMacs(MeshStandIn.HOUSE).contains(OLD2));
    }

    @Test
    public void removeDeviceOfAnOfflineOrUnknownLight() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(OLD1, OLD2);
        // Picks whichever light is not the direct connection, so taking it out of range leaves the
        // light the app is connected through in range.
        String direct = SIGMesh.getInstance().getLastDirectMac();
        String other = OLD1.equals(direct) ? OLD2 : OLD1;
        VirtualMesh.setInRange(other, false);

        // no reset confirmed: removed from the mesh anyway, the answer says not all went well
        JSONObject answer = new JSONObject(mesh.page.call("SIGMesh", "removeDevice", new JSONObject().put("mac", other)));
        assertEquals(200, answer.getInt("code"));
        assertFalse(answer.getBoolean("data"));
        assertTrue(VirtualMesh.getLight(other).isProvisioned());
        // The node is gone from the app's mesh info even though the light itself is still
        // provisioned.
        assertTrue(LDSMeshUtil.findMeshNode(SIGMesh.getInstance().getMeshInfo().nodes, other) == null);

        // a mac the mesh does not know: answered as success with the reason
        answer = new JSONObject(mesh.page.call("SIGMesh", "removeDevice", new JSONObject().put("mac", "A4C1380000FF")));
        assertEquals(200, answer.getInt("code"));
        assertEquals("node not found in mesh.json", answer.getString("data"));
    }

    /** Every answer the page got on one call's callback id. */
    private static List<JSONObject> answers(String callbackId) {
        // Walks every WVJBWebView log line in logging order, so answers come back in arrival
        // order. It keeps the lines that start with "to page: " and this responseId as the first
        // key, and parses responseData as the answer. String.valueOf turns that value into text to
        // parse. A line that fails to parse fails the test with the line as message.
        List<JSONObject> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
            if (item.msg.startsWith("to page: {\"responseId\":\"" + callbackId + "\"")) {
                try {
                    JSONObject m = new JSONObject(item.msg.substring("to page: ".length()));
                    answers.add(new JSONObject(String.valueOf(m.opt("responseData"))));
                } catch (Exception e) {
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return answers;
    }

    /** The page's onBroadcast of the last of macs once each was reported (within 3 s), or null. */
    private static JSONObject waitForBroadcast(MeshStandIn mesh, String... macs) throws Exception {
        // The map is keyed by mac, so repeated broadcasts of one light replace each other. The
        // check is repeated after waitFor because its result is not used; the data of the last
        // listed mac is returned only when every mac was seen.
        Map<String, JSONObject> found = new HashMap<>();
        Launcher.waitFor(() -> {
            for (JSONObject call : mesh.page.pageCalls()) {
                if ("onBroadcast".equals(call.optString("action"))) {
                    JSONObject data = data(call);
                    found.put(data.optString("mac"), data);
                }
            }
            return found.keySet().containsAll(Arrays.asList(macs));
        }, 3000);
        return found.keySet().containsAll(Arrays.asList(macs)) ? found.get(macs[macs.length - 1]) : null;
    }

    private static JSONObject data(JSONObject call) {
        // data may arrive as a JSON object or as text; text is parsed, and anything unparseable
        // yields an empty object instead of failing the wait.
        Object data = call.opt("data");
        try {
            return data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Throws when the answer is not JSON or has no integer code.
     */
    private static int code(String answer) throws Exception {
        return new JSONObject(answer).getInt("code");
    }
}
