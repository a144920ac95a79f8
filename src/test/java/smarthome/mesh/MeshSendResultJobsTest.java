/*
 * Checks that each page command sent over the mesh leaves a matching ELK log report of its send
 * outcome. The test first waits until every node reports online. It then issues device, group,
 * preset and energy mode commands through the page bridge and asserts each answer code. Next it
 * polls the log until a JSON report with the expected event and target prefix appears. Finally it
 * takes one light out of range and expects its report to carry a timeout message at error level.
 */
package smarthome.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import fendevex.SIGMesh;
import fendevex.model.NodeInfo;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/**
 * The send results of the page's mesh commands: each control, group control, preset and energy
 * mode (wall lamp) command is a task whose send outcome is recorded and reported (ELK log).
 */
@RunWith(RobolectricTestRunner.class)
public class MeshSendResultJobsTest {

    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";

    @Test
    public void commandsReportTheirSendResults() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        // Commands start only after every node in the mesh info shows online; the wait is capped
        // at 5000 ms and fails the test if it runs out.
        assertTrue(Launcher.waitFor(() -> SIGMesh.getInstance().getMeshInfo().nodes.stream().allMatch(NodeInfo::isOnline), 5000));

        assertEquals(200, call(mesh, "controlDevice", new JSONObject().put("mac", MAC1).put("modelId", 0x1000).put("value", 0)));
        JSONObject control = report("meshDeviceControl", MAC1);
        assertEquals("send success", control.getString("message"));
        // The report echoes the command's modelId, so a report for a different model on the same
        // light would not pass.
        assertEquals(0x1000, control.getInt("modelId"));

        assertEquals(200, call(mesh, "addGroup", new JSONObject().put("groupId", 3)));
        assertEquals(200, call(mesh, "controlGroup", new JSONObject().put("groupId", 3).put("modelId", 0x1000).put("value", 1)));
        // Group reports are matched on the prefix "3(" rather than "3", so a target for group 30,
        // which begins "30(", cannot be mistaken for group 3.
        assertEquals("send success", report("meshGroupControl", "3(").getString("message"));
        assertEquals(200, call(mesh, "setEffectMode", new JSONObject().put("mac", MAC1).put("effectId", 7).put("durationTime", 30)));
        assertEquals("send success", report("meshDevicePreset", MAC1).getString("message"));
        assertEquals(200, call(mesh, "setEnergyMode", new JSONObject().put("mac", MAC1).put("mode", 2)));
        assertEquals("send success", report("meshSetEnergyMode", MAC1).getString("message"));

        // a light gone out of range answers nothing
        VirtualMesh.setInRange(MAC2, false);
        // The page answer is still 200 although the light never receives the send, so the send
        // outcome can only be seen in the later report, not in this code.
        assertEquals(200, call(mesh, "controlDevice", new JSONObject().put("mac", MAC2).put("modelId", 0x1000).put("value", 0)));
        JSONObject timeout = report("meshDeviceControl", MAC2);
        assertEquals("ble send timeout", timeout.getString("message"));
        // A failed send is logged with level "error", while the successful ones above are checked
        // only by their message.
        assertEquals("error", timeout.getString("level"));
    }

    /**
     * Returns just the numeric code of the page's JSON answer, and fails the test with the action
     * name when no answer arrives at all.
     */
    private static int call(MeshStandIn mesh, String action, JSONObject data) throws Exception {
        String answer = mesh.page.call("SIGMesh", action, data);
        assertNotNull("no answer to " + action, answer);
        return new JSONObject(answer).getInt("code");
    }

    /** The app's report of the task of event for target (its start). */
    private static JSONObject report(String event, String target) throws Exception {
        // A one-element array lets the polling lambda hand its match back to this method.
        JSONObject[] found = new JSONObject[1];
        Launcher.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ELK")) {
                try {
                    JSONObject json = new JSONObject(item.msg);
                    // The whole log is rescanned on every poll without breaking on a match, so the
                    // last matching entry wins. Lines that are not JSON are skipped by the catch
                    // below.
                    if (event.equals(json.optString("event")) && json.optString("target").startsWith(target)) {
                        found[0] = json;
                    }
                } catch (Exception ignored) {
                    // not a task report
                }
            }
            return found[0] != null;
        }, 8000);
        // The boolean from waitFor is ignored; this assertion gives the failure its message once
        // the 8000 ms run out.
        assertNotNull("report of " + event + " " + target, found[0]);
        return found[0];
    }
}
