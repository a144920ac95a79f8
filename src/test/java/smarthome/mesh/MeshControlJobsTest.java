package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telink.ble.mesh.foundation.VirtualLight;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.model.NodeInfo;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/**
 * Page jobs "SIGMesh" controlDevice (one, several, all, private group), controlMultiPointDevice,
 * and the status and info actions, against the virtual mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshControlJobsTest {

    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";
    /**
     * Model ids sent as modelId in controlDevice and matched against the modelId of each status
     * report.
     */
    private static final int ON_OFF = 0x1000;
    private static final int DIMMING = 0x1300;
    private static final int CCT = 0x1303;
    private static final int HSL = 0x1307;

    /** The page calls read but not yet taken by waitForStatus. */
    private static final List<JSONObject> calls = new ArrayList<>();

    @Test
    public void controlDeviceSetsOneLightAndReportsItsStatus() throws Exception {
        MeshStandIn mesh = start();
        VirtualLight light = VirtualMesh.getLight(MAC1);

        assertEquals(200, call(mesh, "controlDevice", new JSONObject().put("mac", MAC1).put("modelId", ON_OFF).put("value", 0)).getInt("code"));
        // The status alone could come from either light; reading both lights shows only MAC1
        // switched off while MAC2 is still on.
        assertEquals(0, waitForStatus(mesh, MAC1, ON_OFF).getInt("value"));
        assertEquals(0, light.getOnOff());
        assertEquals(1, VirtualMesh.getLight(MAC2).getOnOff());

        call(mesh, "controlDevice", new JSONObject().put("mac", MAC1).put("modelId", DIMMING).put("value", 40));
        assertEquals(40, waitForStatus(mesh, MAC1, DIMMING).getInt("value"));
        // The page gives lightness in percent and the light holds 0 to 65535, so 40 becomes 40 *
        // 65535 / 100 = 26214 in integer math.
        assertEquals(40 * 65535 / 100, light.getLightness());

        call(mesh, "controlDevice", new JSONObject().put("mac", MAC1).put("modelId", CCT).put("value", 2700));
        assertEquals(2700, waitForStatus(mesh, MAC1, CCT).getInt("value"));
        assertEquals(2700, light.getTemperature());

        call(mesh, "controlDevice", new JSONObject().put("mac", MAC1).put("modelId", HSL)
                .put("value", new JSONObject().put("HSLHue", 120).put("HSLSaturation", 100).put("HSLLightness", 50)));
        assertEquals(120, waitForStatus(mesh, MAC1, HSL).getJSONObject("value").getInt("HSLHue"));
        assertEquals(VirtualLight.COLOR_MODE_COLOR, light.getColorMode());
        // Hue 120 of 360 degrees scales to 120 * 65535 / 360 = 21845; the delta of 2 allows for
        // rounding in the conversion.
        assertEquals(120 * 65535 / 360, light.getHue(), 2);
    }

    @Test
    public void controlDeviceSeveralAndAllByBroadcast() throws Exception {
        MeshStandIn mesh = start();

        // A macs array addresses several lights in one job, and each light then reports its own
        // status.
        call(mesh, "controlDevice", new JSONObject().put("macs", new JSONArray().put(MAC1).put(MAC2)).put("modelId", ON_OFF).put("value", 0));
        assertEquals(0, waitForStatus(mesh, MAC1, ON_OFF).getInt("value"));
        assertEquals(0, waitForStatus(mesh, MAC2, ON_OFF).getInt("value"));
        assertEquals(0, VirtualMesh.getLight(MAC1).getOnOff());
        assertEquals(0, VirtualMesh.getLight(MAC2).getOnOff());

        // With isBroadcastControl and no mac, the answer's desc names the broadcast path, and both
        // lights still report and take the new temperature.
        JSONObject answer = call(mesh, "controlDevice", new JSONObject().put("isBroadcastControl", true).put("modelId", CCT).put("value", 3000));
        assertEquals(200, answer.getInt("code"));
        assertEquals("0xFFFF广播控", answer.getString("desc"));
        assertEquals(3000, waitForStatus(mesh, MAC1, CCT).getInt("value"));
        assertEquals(3000, waitForStatus(mesh, MAC2, CCT).getInt("value"));
        assertEquals(3000, VirtualMesh.getLight(MAC1).getTemperature());
        assertEquals(3000, VirtualMesh.getLight(MAC2).getTemperature());
    }

    @Test
    public void controlDeviceByPrivateGroupWhenEveryLightSupportsIt() throws Exception {
        MeshStandIn mesh = start();
        // what the cloud and the devices' features put in the device cache: private group
        // control supported, cloud device indexes 1 and 2, the direct node relays extended broadcasts
        supportPrivateGroup(MAC1, 1, true);
        // MAC2 gets supportMeshExtend false, so only the direct light MAC1 is marked as relaying
        // extended broadcasts.
        supportPrivateGroup(MAC2, 2, false);

        // the first status of each light brings it online: the app gives it its device index
        call(mesh, "controlDevice", new JSONObject().put("macs", new JSONArray().put(MAC1).put(MAC2)).put("modelId", ON_OFF).put("value", 1));
        // Device indexes are given out only once a light's first status arrives; 5 s allows for
        // both lights.
        assertTrue(Launcher.waitFor(() -> hasDeviceIndex(MAC1, 1) && hasDeviceIndex(MAC2, 2), 5000));
        // Reading pageCalls and clearing the list drops the on/off statuses, so the waits below
        // see only dimming reports.
        mesh.page.pageCalls();
        calls.clear();

        JSONObject answer = call(mesh, "controlDevice", new JSONObject().put("macs", new JSONArray().put(MAC1).put(MAC2)).put("modelId", DIMMING).put("value", 25));
        assertEquals(200, answer.getInt("code"));
        // The desc shows the private group path was chosen, not one message per light.
        assertEquals("自定义组控", answer.getString("desc"));
        assertEquals(25, waitForStatus(mesh, MAC1, DIMMING).getInt("value"));
        assertEquals(25, waitForStatus(mesh, MAC2, DIMMING).getInt("value"));
        // 25 percent gives 25 * 65535 / 100 = 16383 on MAC2.
        assertEquals(25 * 65535 / 100, VirtualMesh.getLight(MAC2).getLightness());
    }

    @Test
    public void controlMultiPointDeviceSetsTheEndpoint() throws Exception {
        MeshStandIn mesh = start();
        // One endpoint entry carries two attributes, so a single job sets both lightness and
        // colour temperature.
        JSONObject endpoint = new JSONObject().put("endpoint", 1).put("type", 6)
                .put("attributes", new JSONObject().put("Dimming", 30).put("CCT", 5000));

        JSONObject answer = call(mesh, "controlMultiPointDevice", new JSONObject().put("macs", new JSONArray().put(MAC2))
                .put("controlList", new JSONArray().put(endpoint)));
        assertEquals(200, answer.getInt("code"));
        // Dimming 30 gives lightness 30 * 65535 / 100 = 19660 on MAC2.
        assertEquals(5000, waitForStatus(mesh, MAC2, CCT).getInt("value"));
        VirtualLight light = VirtualMesh.getLight(MAC2);
        assertEquals(30 * 65535 / 100, light.getLightness());
        assertEquals(5000, light.getTemperature());
        // MAC1 is not in macs, so it keeps the 4000 it had after start().
        assertEquals(4000, VirtualMesh.getLight(MAC1).getTemperature());
    }

    @Test
    public void statusAndInfoActionsAnswerFromTheLights() throws Exception {
        MeshStandIn mesh = start();
        VirtualLight light = VirtualMesh.getLight(MAC1);
        light.firmwareVersion = "2.1.0";
        light.setProperty(0x0305, new byte[]{(byte) 0xE8, 0x03, 0, 0}); // energy used: 1000 Wh
        light.setProperty(0x0306, new byte[]{1});                        // illumination: bright

        // getDevices answers a bare array, not the code/data wrapper, so it bypasses call().
        JSONArray devices = new JSONArray(mesh.page.call("SIGMesh", "getDevices", new JSONObject()));
        assertEquals(2, devices.length());
        // Only the listed device is answered, even though the mesh holds two.
        JSONObject status = call(mesh, "getDeviceStatus", new JSONObject().put("devices", new JSONArray().put(MAC2)));
        assertEquals(1, status.getJSONArray("data").length());
        assertEquals(MAC2, status.getJSONArray("data").getJSONObject(0).getString("mac"));
        assertEquals(1, status.getJSONArray("data").getJSONObject(0).getInt("online"));

        JSONObject version = call(mesh, "getVersion", new JSONObject().put("mac", MAC1)).getJSONObject("data");
        assertEquals("2.1.0", version.getString("version"));
        assertEquals(3, version.getInt("protocolVersion"));
        assertEquals("2.1.0", call(mesh, "getCacheVersion", new JSONObject().put("macs", new JSONArray().put(MAC1)))
                .getJSONArray("data").getJSONObject(0).getString("version"));
        assertEquals(VirtualLight.COLOR_MODE_WHITE, data(mesh, "getColorMode").getInt("colorMode"));
        assertEquals(200, call(mesh, "setDeviceFocus", new JSONObject().put("mac", MAC1)).getInt("code"));
        assertEquals(200, call(mesh, "removeDeviceFocus", new JSONObject()).getInt("code"));

        // Each set job is checked by reading the value back through the matching get job on the
        // same light.
        assertEquals(200, call(mesh, "setAvailableEndpoint", new JSONObject().put("mac", MAC1).put("endpoint", 3).put("cycleDuration", 60)).getInt("code"));
        JSONObject endpoint = data(mesh, "getAvailableEndpoint");
        assertEquals(3, endpoint.getInt("endpoint"));
        assertEquals(60, endpoint.getInt("cycleDuration"));
        assertEquals(200, call(mesh, "setPowerSupplyMethod", new JSONObject().put("mac", MAC1).put("method", 2)).getInt("code"));
        assertEquals(2, data(mesh, "getPowerSupplyMethod").getInt("method"));
        assertEquals(1000, data(mesh, "getEnergyConsumption").getInt("energy"));
        assertEquals(1, data(mesh, "getIlluminationState").getInt("state"));
        // setFilamentLampMode echoes the new mode in data rather than just a code.
        assertEquals(2, call(mesh, "setFilamentLampMode", new JSONObject().put("mac", MAC1).put("mode", 2)).getInt("data"));
        assertEquals(2, data(mesh, "getFilamentLampMode").getInt("mode"));
    }

    @Test
    public void unknownMacAndOfflineDevice() throws Exception {
        MeshStandIn mesh = start();
        // A MAC not in the mesh is refused with 404 without waiting on any light.
        assertEquals(404, call(mesh, "getVersion", new JSONObject().put("mac", "A4C1380000FF")).getInt("code"));

        // Taking MAC2 out of range lets the controlDevice job below be sent while no reply can
        // come back.
        VirtualMesh.setInRange(MAC2, false);
        // sent, but no answer: after the wait the device goes offline on the page
        assertEquals(200, call(mesh, "controlDevice", new JSONObject().put("mac", MAC2).put("modelId", ON_OFF).put("value", 0)).getInt("code"));
        // Up to 6 s, because the page is told of the offline state only after the reply wait runs
        // out.
        assertTrue(Launcher.waitFor(() -> {
            for (JSONObject c : mesh.page.pageCalls()) {
                if ("onDeviceOnlineChange".equals(c.optString("action")) && MAC2.equals(c.optJSONObject("data").optString("mac"))
                        && c.optJSONObject("data").optInt("online", 1) == 0) {
                    return true;
                }
            }
            return false;
        }, 6000));
        // The command never reached the light, so it is still on.
        assertEquals(1, VirtualMesh.getLight(MAC2).getOnOff());
        JSONObject status = call(mesh, "getDeviceStatus", new JSONObject().put("devices", new JSONArray().put(MAC2)));
        assertEquals(0, status.getJSONArray("data").getJSONObject(0).getInt("online"));
        // Once the node is offline, a query to it answers 408.
        assertEquals(408, call(mesh, "getColorMode", new JSONObject().put("mac", MAC2)).getInt("code"));
    }

    /** The mesh with two lights, both online. */
    private static MeshStandIn start() throws Exception {
        // the device cache is a singleton: nothing known of the lights from an earlier test
        DeviceInfoFileCacheInstance.getInstance().remove(MAC1);
        DeviceInfoFileCacheInstance.getInstance().remove(MAC2);
        // Both lights are added to the mesh and the app connects to it.
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        // Polls the app's node list until every node reports online, failing the test after 5 s.
        assertTrue(Launcher.waitFor(() -> {
            for (NodeInfo node : SIGMesh.getInstance().getMeshInfo().nodes) {
                if (!node.isOnline()) {
                    return false;
                }
            }
            return true;
        }, 5000));
        // The extra 300 ms lets late start-up reports arrive, so the drain below removes them too
        // and tests begin with no pending page calls.
        Launcher.waitFor(() -> false, 300);
        mesh.page.pageCalls();
        calls.clear();
        return mesh;
    }

    /**
     * Writes cache flags that private group control depends on, the same way the app would learn
     * them from the cloud and the device.
     */
    private static void supportPrivateGroup(String mac, int cloudDeviceIndex, boolean meshExtend) {
        DeviceInfoFileCacheInstance cache = DeviceInfoFileCacheInstance.getInstance();
        // getDeviceInfoNotNull supplies an entry even for a MAC the cache does not know yet, so
        // the fields can be set before put stores it.
        DeviceInfoFileCacheInstance.DeviceInfo info = cache.getDeviceInfoNotNull(mac);
        info.cachePrivateGroupControlInfo.support = true;
        info.cachePrivateGroupControlInfo.cloudDeviceIndex = cloudDeviceIndex;
        info.supportMeshExtend = meshExtend;
        cache.put(mac, info);
    }

    /** The light and the app's device cache agree on the light's device index. */
    private static boolean hasDeviceIndex(String mac, int index) {
        // info is null when the cache holds nothing for mac, which counts as no agreement.
        DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac);
        return VirtualMesh.getLight(mac).getDeviceIndex() == index && info != null
                && info.cachePrivateGroupControlInfo.deviceIndex == index;
    }

    /**
     * Fails when the job gives no answer; otherwise parses the answer string as JSON.
     */
    private static JSONObject call(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        String answer = mesh.page.call("SIGMesh", action, data);
        assertNotNull("no answer to " + action + " " + data, answer);
        return new JSONObject(answer);
    }

    /** The data of a successful answer to action for MAC1. */
    private static JSONObject data(MeshStandIn mesh, String action) throws Exception {
        JSONObject answer = call(mesh, action, new JSONObject().put("mac", MAC1));
        assertEquals(answer.toString(), 200, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    /** The page's first onDeviceStatusChange of mac and modelId not yet taken, within 3 s. */
    private static JSONObject waitForStatus(MeshStandIn mesh, String mac, int modelId) throws Exception {
        // One-element array because the lambda cannot assign a local variable.
        JSONObject[] found = new JSONObject[1];
        // The result of waitFor is ignored; the assertNotNull below reports the failure with the
        // mac and model id instead.
        Launcher.waitFor(() -> {
            calls.addAll(mesh.page.pageCalls());
            // Scans from the oldest call, so when a light reports one model twice the earlier
            // status is returned first.
            for (JSONObject c : calls) {
                JSONObject data = c.optJSONObject("data");
                if ("onDeviceStatusChange".equals(c.optString("action")) && data != null
                        && mac.equals(data.optString("mac")) && data.optInt("modelId") == modelId) {
                    found[0] = data;
                    // Removing during the loop is only allowed because the lambda returns straight
                    // after, before the iterator advances again.
                    calls.remove(c);
                    return true;
                }
            }
            return false;
        }, 3000);
        assertNotNull("no status " + modelId + " of " + mac, found[0]);
        return found[0];
    }
}
