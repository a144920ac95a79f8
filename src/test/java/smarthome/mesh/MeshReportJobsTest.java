/*
 * Checks that property reports a light sends on its own reach the page. report has VirtualMesh
 * send bytes from MAC1 under a PropertyEnum id. It then polls page calls for the first SIGMesh
 * call the predicate accepts and returns that call's data, which must name MAC1. event matches an
 * onEventMessage by its event name, action matches a call by its action, and and combines them
 * with extra checks. All reports run in one test on one started mesh.
 */
package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import fendevex.ctrl.PropertyEnum;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/** Reports a light sends by itself (vendor property status) reach the page as its events. */
@RunWith(RobolectricTestRunner.class)
public class MeshReportJobsTest {

    private static final String MAC1 = "A4C138000001";

    /** Each device report reaches the page as onEventMessage{event} or its own action; a report too short to read is dropped. */
    @Test
    public void deviceReportsReachThePage() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1);
        // Drops the calls from start-up, so the first report does not match one of them.
        mesh.page.pageCalls();

        assertEquals(1, report(mesh, PropertyEnum.PROPERTY_ALARM_STATUS, event("alarmStatusChangeEvent"), 1).getInt("status"));
        assertEquals(1, report(mesh, PropertyEnum.PROPERTY_SECURITY_TRIGGER, event("onSecurityTrigger"), 1).getInt("onOff"));
        assertEquals(1, report(mesh, PropertyEnum.PROPERTY_SINGLE_CAPPED_ALARM, event("singleCappedAlarmEvent"), 1).getInt("onOff"));
        assertEquals(2, report(mesh, PropertyEnum.PROPERTY_DETECTION_MODE, event("currentDetectModeEvent"), 2).getInt("mode"));
        assertEquals(1, report(mesh, PropertyEnum.PROPERTY_GET_ILLUMINATIONSTATE, event("illuminationStateChange"), 1).getInt("state"));
        assertEquals(3, report(mesh, PropertyEnum.PROPERTY_FILAMENT_LAMP_MODE, event("onFilamentLampModeChange"), 3).getInt("mode"));
        assertTrue(report(mesh, PropertyEnum.PROPERTY_PLAY_LIST, event("onPlayListEnableChange"), 1, 10, 0, 0, 0).getBoolean("playListEnable"));
        // The third and fourth bytes, read low byte first, give 0x012C = 44 + 256 = 300, the
        // CountDown value checked below.
        JSONObject countDown = report(mesh, PropertyEnum.PROPERTY_COUNT_DOWN, event("onCountDownChange"), 1, 2, 0x2C, 0x01, 0, 0);
        assertTrue(countDown.getBoolean("CountDownEnable"));
        assertEquals(2, countDown.getInt("CountDownType"));
        assertEquals(300, countDown.getInt("CountDown"));
        JSONObject endpoint = report(mesh, PropertyEnum.PROPERTY_AVAILABLE_ENDPOINT, event("onAvailableEndpointChange"), 3, 60, 0);
        assertEquals(3, endpoint.getInt("endpoint"));
        assertEquals(60, endpoint.getInt("cycleDuration"));
        assertEquals(1, report(mesh, PropertyEnum.PROPERTY_DIY_RHYTHM_STATUS, action("onDIYRhythmStatusChange"), 1).getInt("status"));
        assertEquals(1, report(mesh, PropertyEnum.PROPERTY_RHYTHM_STATUS, action("onVoiceRhythmStatusChange"), 1).getInt("status"));
        // a heartbeat (onOff 0, not going to sleep) reports the light's on/off
        assertEquals(0x1000, report(mesh, PropertyEnum.PROPERTY_HEART_BEAT,
                action("onDeviceStatusChange").and(c -> payload(c).optInt("value", -1) == 0), 0, 0).getInt("modelId"));
        // endpoints: endpoint 1 on, endpoint 2 dimmed to 0x50 (nibble-packed types)
        JSONArray points = report(mesh, PropertyEnum.PROPERTY_ENDPOINT_CTRL_ALL,
                action("onDeviceStatusChange").and(c -> payload(c).has("multiEndPoint")), 0x12, 0x50).getJSONArray("status");
        // Two status entries come from the two bytes: entry 0 has OnOff 1, and entry 1 is endpoint
        // 2 with Dimming equal to the second byte, 0x50 = 80.
        assertEquals(1, points.getJSONObject(0).getJSONObject("attributes").getInt("OnOff"));
        assertEquals(2, points.getJSONObject(1).getInt("endpoint"));
        assertEquals(0x50, points.getJSONObject(1).getJSONObject("attributes").getInt("Dimming"));

        // a countdown report too short to read is dropped; the next report still arrives
        VirtualMesh.report(MAC1, PropertyEnum.PROPERTY_COUNT_DOWN.propertyId, (byte) 1);
        List<JSONObject> seen = new ArrayList<>();
        // seen::add returns true, so placed first in the and chain it records every SIGMesh call
        // the poll examines and leaves the decision to the later predicates. The loop below then
        // checks that none of those calls was a countdown event.
        Predicate<JSONObject> recorded = seen::add;
        // Waits for status 0, so the alarm report with status 1 from earlier in the test cannot
        // match.
        report(mesh, PropertyEnum.PROPERTY_ALARM_STATUS, recorded.and(event("alarmStatusChangeEvent")).and(c -> payload(c).optInt("status") == 0), 0);
        for (JSONObject call : seen) {
            assertFalse("onCountDownChange".equals(payload(call).optString("event")));
        }
    }

    private static Predicate<JSONObject> event(String name) {
        return call -> "onEventMessage".equals(call.optString("action")) && name.equals(payload(call).optString("event"));
    }

    private static Predicate<JSONObject> action(String name) {
        return call -> name.equals(call.optString("action"));
    }

    /** Has light MAC1 report property with data; answers the payload of the first page call accepted (for MAC1). */
    private static JSONObject report(MeshStandIn mesh, PropertyEnum property, Predicate<JSONObject> accept, int... data) throws Exception {
        // Ints let callers write the bytes as plain literals; each one is narrowed to a byte by
        // the cast.
        byte[] bytes = new byte[data.length];
        for (int k = 0; k < data.length; k++) {
            bytes[k] = (byte) data[k];
        }
        VirtualMesh.report(MAC1, property.propertyId, bytes);
        JSONObject[] found = new JSONObject[1];
        // After the first accepted call, the found[0] == null guard stops accept from being tested
        // on the rest of the batch, so the first match is kept.
        Launcher.waitFor(() -> {
            for (JSONObject call : mesh.page.pageCalls()) {
                if (found[0] == null && "SIGMesh".equals(call.optString("handlerName")) && accept.test(call)) {
                    found[0] = payload(call);
                }
            }
            return found[0] != null;
        }, 3000);
        // Fails with the property's desc if no call was accepted within 3 s.
        assertNotNull(property.desc, found[0]);
        assertEquals(MAC1, found[0].getString("mac"));
        return found[0];
    }

    /**
     * A call without object data yields an empty object, so predicates can read its fields without
     * a null check.
     */
    private static JSONObject payload(JSONObject call) {
        JSONObject data = call.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }
}
