package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import fendevex.SIGMesh;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/** Connecting to the mesh and the page's view of it; house switch and mesh.json sync. */
@RunWith(RobolectricTestRunner.class)
public class MeshConnectionJobsTest {

    private static final String L1 = "A4C138000001";
    private static final String L2 = "A4C138000002";
    private static final String L3 = "A4C138000003";

    /** Start, disconnect/connect from the page, the direct light going out of range; Bluetooth off. */
    @Test
    public void connectsAndReportsOnlineStatus() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(L1, L2);
        until(mesh, calls -> online(calls, L1, L2) && network(calls) == 1);
        Launcher.waitFor(() -> false, 500); // the start's last reconnect request (200 ms after the config update) is done

        assertEquals("{\"code\":200,\"desc\":\"success\"}", mesh.page.call("SIGMesh", "disconnectMeshNetwork", new JSONObject()));
        List<JSONObject> calls = until(mesh, c -> network(c) != -1);
        assertEquals(0, network(calls));
        assertEquals(0, last(calls, "onDeviceOnlineChange", L1).getInt("online"));
        assertEquals(0, last(calls, "onDeviceOnlineChange", L2).getInt("online"));
        assertFalse(SIGMesh.getInstance().hasConnected());

        assertEquals("{\"code\":200,\"desc\":\"success\"}", mesh.page.call("SIGMesh", "connectMeshNetwork", new JSONObject()));
        until(mesh, c -> online(c, L1, L2) && network(c) == 1);

        // the light the phone is connected through goes out of range: the phone reconnects through the other one
        String direct = SIGMesh.getInstance().getLastDirectMac();
        String other = direct.equals(L1) ? L2 : L1;
        VirtualMesh.setInRange(direct, false);
        List<JSONObject> after = until(mesh, c -> last(c, "onDeviceOnlineChange", direct) != null && online(c, other));
        assertEquals(0, last(after, "onDeviceOnlineChange", direct).getInt("online"));
        assertEquals(1, network(after));
        assertEquals(other, SIGMesh.getInstance().getLastDirectMac());

        // Bluetooth off: no connect
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(401, new JSONObject(mesh.page.call("SIGMesh", "connectMeshNetwork", new JSONObject())).getInt("code"));
    }

    /** Switching house uploads the previous house's pending mesh.json, then loads the new house's and connects to its light. */
    @Test
    public void houseSwitchUploadsPreviousAndLoadsNew() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(L1, L2);
        // house h2 in the cloud: one light at 0x0410
        mesh.cloud.house("h2");
        JSONObject h2 = new JSONObject(mesh.cloud.meshJson(MeshStandIn.HOUSE));
        h2.getJSONArray("netKeys").getJSONObject(0).put("key", mesh.cloud.houseInfo("h2").getString("bleMeshNetKey"));
        h2.put("nodes", new JSONArray().put(new JSONObject().put("UUID", "UUID3").put("unicastAddress", "0410")
                .put("deviceKey", "00112233445566778899AABBCCDDEEFF").put("macAddress", L3)));
        mesh.cloud.putMeshJson("h2", h2.toString());
        VirtualMesh.addLight(L3, 0x0410);

        // a change in h1 not uploaded yet (the upload timer stops with the link)
        mesh.page.call("SIGMesh", "disconnectMeshNetwork", new JSONObject());
        mesh.page.call("SIGMesh", "removeDevice", new JSONObject().put("mac", L2));
        int h1Version = mesh.cloud.dataVersion(MeshStandIn.HOUSE);

        Launcher.waitFor(() -> false, 1600); // a house switch repeated within 1.5 s is ignored
        assertEquals("{\"code\":200}", mesh.page.call("Business", "config", new JSONObject().put("houseId", "h2")));
        JSONObject answer = new JSONObject(mesh.page.call("SIGMesh", "getMeshData", new JSONObject()));
        assertEquals(200, answer.getInt("code"));

        assertEquals(h1Version + 1, mesh.cloud.dataVersion(MeshStandIn.HOUSE));
        assertEquals(Arrays.asList(L1), mesh.cloud.deviceMacs(MeshStandIn.HOUSE));
        until(mesh, c -> online(c, L3) && network(c) == 1);
        assertEquals(L3, SIGMesh.getInstance().getLastDirectMac());
        assertEquals(1, SIGMesh.getInstance().getMeshInfo().nodes.size());

        JSONObject devices = new JSONObject(mesh.page.call("SIGMesh", "getCloudDevices", new JSONObject()));
        assertEquals(L3, devices.getJSONArray("data").getJSONObject(0).getString("mac"));
    }

    /** updateMeshData fetches the cloud's new version; clearMeshData drops the local config; getMeshData answers the version. */
    @Test
    public void syncsMeshConfig() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(L1);
        // another phone adds a light to the house
        JSONObject meshJson = new JSONObject(mesh.cloud.meshJson(MeshStandIn.HOUSE));
        meshJson.getJSONArray("nodes").put(new JSONObject().put("UUID", "UUID2").put("unicastAddress", "0403")
                .put("deviceKey", "00112233445566778899AABBCCDDEEFF").put("macAddress", L2));
        mesh.cloud.putMeshJson(MeshStandIn.HOUSE, meshJson.toString());
        VirtualMesh.addLight(L2, 0x0403);
        int version = mesh.cloud.dataVersion(MeshStandIn.HOUSE);
        JSONObject update = new JSONObject().put("houseId", MeshStandIn.HOUSE).put("dataVersion", version);
        assertEquals(version, new JSONObject(mesh.page.call("SIGMesh", "updateMeshData", update)).getInt("data"));
        assertEquals(2, SIGMesh.getInstance().getMeshInfo().nodes.size());
        until(mesh, c -> online(c, L2));
        // not the current house
        assertEquals(-1, new JSONObject(mesh.page.call("SIGMesh", "updateMeshData", new JSONObject().put("houseId", "h9"))).getInt("code"));

        assertEquals("{\"code\":200,\"desc\":\"success\"}", mesh.page.call("SIGMesh", "clearMeshData", new JSONObject()));
        assertTrue(SIGMesh.getInstance().getMeshInfo().nodes.isEmpty());
        assertEquals(0, network(until(mesh, c -> network(c) != -1)));
        assertEquals(0, new JSONObject(mesh.page.call("SIGMesh", "getMeshData", new JSONObject())).getInt("data"));
        // repeated within 3 s: no answer
        assertNull(mesh.page.call("SIGMesh", "getMeshData", new JSONObject()));

        assertEquals(version, new JSONObject(mesh.page.call("SIGMesh", "updateMeshData", update)).getInt("data"));
        assertEquals(2, SIGMesh.getInstance().getMeshInfo().nodes.size());
    }

    // ---- helpers

    /** Native's calls to the page from now until they meet the condition (3 s at most). */
    private static List<JSONObject> until(MeshStandIn mesh, Predicate<List<JSONObject>> condition) throws Exception {
        List<JSONObject> calls = new ArrayList<>();
        assertTrue(Launcher.waitFor(() -> {
            calls.addAll(mesh.page.pageCalls());
            return condition.test(calls);
        }, 3000));
        return calls;
    }

    /** The data of the last page call named action (for mac when given), or null. */
    private static JSONObject last(List<JSONObject> calls, String action, String mac) {
        JSONObject found = null;
        for (JSONObject call : calls) {
            JSONObject data = call.optJSONObject("data");
            if (action.equals(call.optString("action")) && data != null && (mac == null || mac.equals(data.optString("mac")))) {
                found = data;
            }
        }
        return found;
    }

    /** The last network status sent to the page; -1 when none. */
    private static int network(List<JSONObject> calls) {
        JSONObject status = last(calls, "onNetworkStatusChange", null);
        return status == null ? -1 : status.optInt("status");
    }

    private static boolean online(List<JSONObject> calls, String... macs) {
        for (String mac : macs) {
            JSONObject status = last(calls, "onDeviceOnlineChange", mac);
            if (status == null || status.optInt("online") != 1) {
                return false;
            }
        }
        return true;
    }
}
