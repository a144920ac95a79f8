/*
 * Drives the app's SIGMesh page jobs for groups, scenes, smart rules and effects against a
 * simulated mesh, then checks the page's JSON answers and the virtual lights' state. Each test
 * starts a MeshStandIn with the listed MACs. Jobs go out either through call, which returns the
 * answer directly, or through send, which returns a callback id. With send, the test first answers
 * the app's reads of the page store through store and then collects the reply from the bridge log
 * with answer. PageScripts, installed as the WebView shadow through @Config, queues every script
 * evaluated with a callback, and store answers those reads oldest first. Cloud and mesh changes
 * arrive asynchronously, so they are polled with Launcher.waitFor before asserting.
 */
package smarthome.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telink.ble.mesh.foundation.VirtualLight;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import smarthome.Launcher;
import smarthome.MeshStandIn;

/** Mesh groups and scenes from the page: groups and members, a device's groups, group control, scenes, rules, effects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeshGroupSceneJobsTest.PageScripts.class)
public class MeshGroupSceneJobsTest {

    /**
     * MACs of the lights the tests start; "A4C1380000FF", used below, is never started, so jobs
     * naming it fail.
     */
    private static final String M1 = "A4C138000001";
    private static final String M2 = "A4C138000002";
    private static final String M3 = "A4C138000003";
    /** vendor properties (PropertyEnum) */
    private static final int EFFECT_MODE = 0x0101;
    /**
     * Property ids read back from a light to see the bytes the DST and smart-rule jobs wrote.
     */
    private static final int DST = 0x0104;
    private static final int SMART = 0x0105;

    /**
     * Set at the start of every test; call and send reach the page through it.
     */
    private MeshStandIn mesh;
    /**
     * Counter that keeps callback ids unique within a test, so answer never matches a reply to an
     * earlier message.
     */
    private int nextId;

    /** Groups: add a group, members join and leave (lights subscribe, the cloud's group follows), control it, remove it. */
    @Test
    public void groupsAndMembers() throws Exception {
        mesh = MeshStandIn.start(M1, M2, M3);
        // With no macs, addGroup only creates the group; its address is then looked up rather than
        // assumed.
        assertEquals(200, call("addGroup", new JSONObject().put("groupId", 1)).getInt("code"));
        int address = groupAddress(1);

        // the page's store holds the group and its devices
        String group = new JSONObject().put("1", new JSONObject().put("deviceIds", new JSONArray().put("d1"))).toString();
        // Page store contents: group 1 holds device id d1, and d1 maps to M1, the shape the app
        // reads back while handling membership jobs.
        String devices = new JSONObject().put("d1", new JSONObject().put("id", "d1").put("mac", M1)).toString();
        // Sent without waiting because the app reads the page store before it answers; the unknown
        // MAC checks that each MAC gets its own code.
        String id = send("addGroupMember", new JSONObject().put("groupId", 1).put("macs", new JSONArray().put(M1).put(M2).put("A4C1380000FF")));
        // These reads must be answered in the order the app makes them, group data then device
        // data, or store times out after 5 s.
        store("window.store.group.data", group);
        store("window.store.device.data", devices);
        JSONArray result = answer(id).getJSONArray("data");
        assertEquals(200, codeOf(result, M1));
        assertEquals(200, codeOf(result, M2));
        // The MAC with no light gets 400 while the other two still succeed.
        assertEquals(400, codeOf(result, "A4C1380000FF"));
        // Each new member subscribes to exactly the group address, and M3, never added, subscribes
        // to nothing.
        assertEquals(Arrays.asList(address), light(M1).getSubscriptions());
        assertEquals(Arrays.asList(address), light(M2).getSubscriptions());
        assertTrue(light(M3).getSubscriptions().isEmpty());
        // The waitFor result is ignored; if the cloud never catches up, the assertEquals below
        // reports the list it holds, in request order M1, M2.
        Launcher.waitFor(() -> mesh.cloud.groupMembers(1).size() == 2, 5000);
        assertEquals(Arrays.asList(M1, M2), mesh.cloud.groupMembers(1));

        // group control reaches the members only
        assertEquals(200, call("controlGroup", new JSONObject().put("groupId", 1).put("modelId", 0x1000).put("value", 0)).getInt("code"));
        // The lights switch asynchronously, so both members are awaited before their states are
        // checked.
        Launcher.waitFor(() -> light(M1).getOnOff() == 0 && light(M2).getOnOff() == 0, 3000);
        assertEquals(0, light(M1).getOnOff());
        assertEquals(0, light(M2).getOnOff());
        // M3 starts on (1) and stays on, showing the group message reached members only.
        assertEquals(1, light(M3).getOnOff());
        // An unknown group id is refused with 404 before anything is sent.
        assertEquals(404, call("controlGroup", new JSONObject().put("groupId", 99).put("modelId", 0x1000).put("value", 0)).getInt("code"));

        // Removal reads the same two store entries in the same order, so both are answered again.
        id = send("removeGroupMember", new JSONObject().put("groupId", 1).put("mac", M2));
        store("window.store.group.data", group);
        store("window.store.device.data", devices);
        assertEquals(200, codeOf(answer(id).getJSONArray("data"), M2));
        assertTrue(light(M2).getSubscriptions().isEmpty());
        Launcher.waitFor(() -> mesh.cloud.groupMembers(1).size() == 1, 5000);
        assertEquals(Arrays.asList(M1), mesh.cloud.groupMembers(1));
        // getGroups reports each group's current macs, now only M1.
        JSONArray groups = call("getGroups", new JSONObject()).getJSONArray("data");
        assertEquals(1, groups.length());
        assertEquals(M1, groups.getJSONObject(0).getJSONArray("macs").getString(0));

        assertEquals(200, call("removeGroup", new JSONObject().put("groupId", 1)).getInt("code"));
        // Unsubscribing on removeGroup is asynchronous, hence the wait on M1's subscription list.
        Launcher.waitFor(() -> light(M1).getSubscriptions().isEmpty(), 3000);
        assertTrue(light(M1).getSubscriptions().isEmpty());
        assertEquals(0, call("getGroups", new JSONObject()).getJSONArray("data").length());
    }

    /** Members whose lights all have private group control V2 join and leave without mesh messages; the cloud's group follows. */
    @Test
    public void membersOfAV2GroupReachTheCloud() throws Exception {
        mesh = MeshStandIn.start(M1, M2);
        // Marks both lights as supporting mesh extend and private group control with music light
        // shows in the device-info cache the app consults.
        for (String mac : new String[]{M1, M2}) {
            DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
            info.supportMeshExtend = true;
            info.cachePrivateGroupControlInfo.support = true;
            info.cachePrivateGroupControlInfo.supportMusicRhythmLightShow = true;
            // Distinct device indices, 1 for M1 and 2 for M2.
            info.cachePrivateGroupControlInfo.deviceIndex = mac.equals(M1) ? 1 : 2;
            // Written back so the app sees the changed flags when it handles the jobs below.
            DeviceInfoFileCacheInstance.getInstance().put(mac, info);
        }
        String group = new JSONObject().put("1", new JSONObject().put("deviceIds", new JSONArray().put("d1").put("d2"))).toString();
        String devices = new JSONObject().put("d1", new JSONObject().put("id", "d1").put("mac", M1))
                .put("d2", new JSONObject().put("id", "d2").put("mac", M2)).toString();
        String id = send("addGroupMember", new JSONObject().put("groupId", 1).put("macs", new JSONArray().put(M1).put(M2)));
        store("window.store.group.data", group);
        store("window.store.device.data", devices);
        JSONArray result = answer(id).getJSONArray("data");
        assertEquals(200, codeOf(result, M1));
        assertEquals(200, codeOf(result, M2));
        // Only the cloud's membership is checked; it must list both MACs in request order.
        Launcher.waitFor(() -> mesh.cloud.groupMembers(1).size() == 2, 5000);
        assertEquals(Arrays.asList(M1, M2), mesh.cloud.groupMembers(1));

        id = send("removeGroupMember", new JSONObject().put("groupId", 1).put("mac", M2));
        store("window.store.group.data", group);
        store("window.store.device.data", devices);
        assertEquals(200, codeOf(answer(id).getJSONArray("data"), M2));
        Launcher.waitFor(() -> mesh.cloud.groupMembers(1).size() == 1, 5000);
        assertEquals(Arrays.asList(M1), mesh.cloud.groupMembers(1));
    }

    /** A device's groups: a full subscription list makes a new member a local one (201); a group the light missed the removal of is pruned. */
    @Test
    public void deviceGroupsPruneUnknownGroups() throws Exception {
        mesh = MeshStandIn.start(M1, M2);
        // Eight groups, each created with M2 as its only member, each answering 200 for M2.
        for (int g = 1; g <= 8; g++) {
            assertEquals(200, codeOf(call("addGroup", new JSONObject().put("groupId", g).put("macs", new JSONArray().put(M2))).getJSONArray("data"), M2));
        }
        // Eight subscriptions on the light; the next group answers 201 and adds none.
        assertEquals(8, light(M2).getSubscriptions().size());
        // group full on the light: it joins group 9 as a local group member
        JSONObject full = call("addGroup", new JSONObject().put("groupId", 9).put("macs", new JSONArray().put(M2)));
        assertEquals(201, codeOf(full.getJSONArray("data"), M2));
        assertEquals(8, light(M2).getSubscriptions().size());

        // group 1 is removed while the light is away: it still subscribes to its address
        int stale = groupAddress(1);
        // With M2 out of range, the removal of group 1 cannot reach it, so its subscription to
        // that address stays.
        VirtualMesh.setInRange(M2, false);
        assertEquals(200, call("removeGroup", new JSONObject().put("groupId", 1)).getInt("code"));
        // A condition that is never true turns waitFor into a fixed 300 ms pause, giving the
        // removal time to be attempted before M2 returns.
        Launcher.waitFor(() -> false, 300);
        VirtualMesh.setInRange(M2, true);
        assertTrue(light(M2).getSubscriptions().contains(stale));

        // getDeviceGroups compares the light's subscriptions with the app's groups; the stale
        // address has no group, so it is dropped from the answer and from the light: 8
        // subscriptions less 1 leave 7.
        JSONArray groups = call("getDeviceGroups", new JSONObject().put("mac", M2)).getJSONArray("data");
        assertEquals(7, groups.length());
        for (int i = 0; i < groups.length(); i++) {
            // No group numbered 1 or below remains in the answer.
            assertTrue(groups.getJSONObject(i).getInt("groupId") > 1);
        }
        assertEquals(7, light(M2).getSubscriptions().size());
        assertFalse(light(M2).getSubscriptions().contains(stale));
        // A MAC with no light answers 404.
        assertEquals(404, call("getDeviceGroups", new JSONObject().put("mac", "A4C1380000FF")).getInt("code"));
    }

    /** Scenes: rules set the lights and store their state, performScene recalls it, rules and the scene are removed. */
    @Test
    public void scenes() throws Exception {
        mesh = MeshStandIn.start(M1, M2);
        // Scene 5 is created first; rules below attach lights to it.
        assertEquals(200, call("addScene", new JSONObject().put("sceneId", 5)).getInt("code"));
        // A rule applies its action to the light at once and stores the resulting state as the
        // scene.
        assertEquals(200, call("addSceneRule", new JSONObject().put("sceneId", 5).put("mac", M1)
                .put("action", new JSONObject().put("OnOff", 1).put("Dimming", 30).put("CCT", 3000))).getInt("code"));
        assertEquals(200, call("addSceneRule", new JSONObject().put("sceneId", 5).put("mac", M2)
                .put("action", new JSONObject().put("OnOff", 1).put("HSLHue", 120).put("HSLSaturation", 100).put("HSLLightness", 50))).getInt("code"));
        // Lightness is on a 0..65535 scale: 30 % gives 30 * 65535 / 100 = 19660.5, and converting
        // back rounds to 30.
        int lightness = light(M1).getLightness();
        assertEquals(30, Math.round(lightness * 100f / 65535));
        assertEquals(3000, light(M1).getTemperature());
        // Setting HSL values puts M2 into colour mode.
        assertEquals(VirtualLight.COLOR_MODE_COLOR, light(M2).getColorMode());
        assertEquals(1, light(M1).getScenes().size());
        assertEquals(1, light(M2).getScenes().size());
        JSONObject scene = call("getScenes", new JSONObject()).getJSONArray("data").getJSONObject(0);
        assertEquals(5, scene.getInt("sceneId"));
        assertEquals(2, scene.getJSONArray("macs").length());

        // the lights are changed, the scene brings them back
        assertEquals(200, call("controlDevice", new JSONObject().put("macs", new JSONArray().put(M1).put(M2)).put("modelId", 0x1000).put("value", 0)).getInt("code"));
        assertTrue(Launcher.waitFor(() -> light(M1).getOnOff() == 0 && light(M2).getOnOff() == 0, 3000));
        // Recalling the scene turns both lights back on with the stored values.
        assertEquals(200, call("performScene", new JSONObject().put("sceneId", 5)).getInt("code"));
        assertTrue(Launcher.waitFor(() -> light(M1).getOnOff() == 1 && light(M2).getOnOff() == 1, 3000));
        // M1's stored lightness comes back exactly.
        assertEquals(lightness, light(M1).getLightness());
        // A hue of 120 degrees on the 0..65535 scale: 120 * 65535 / 360 = 21845.
        assertEquals(Math.round(120 * 65535f / 360), light(M2).getHue());
        // An unknown scene id answers 404.
        assertEquals(404, call("performScene", new JSONObject().put("sceneId", 6)).getInt("code"));
        // A rule for a MAC with no light answers 418.
        assertEquals(418, call("addSceneRule", new JSONObject().put("sceneId", 5).put("mac", "A4C1380000FF")).getInt("code"));

        // Removing M2's rule empties M2's scene list at once, with no wait.
        assertEquals(200, call("removeSceneRule", new JSONObject().put("sceneId", 5).put("mac", M2)).getInt("code"));
        assertTrue(light(M2).getScenes().isEmpty());
        assertEquals(200, call("removeScene", new JSONObject().put("sceneId", 5)).getInt("code"));
        // Removing the scene reaches M1 asynchronously, hence the wait.
        assertTrue(Launcher.waitFor(() -> light(M1).getScenes().isEmpty(), 3000));
        assertEquals(0, call("getScenes", new JSONObject()).getJSONArray("data").length());
    }

    /** Smart rules, DST and the play list are kept by the light; an offline light does not answer (408). */
    @Test
    public void rulesDstAndPlayList() throws Exception {
        mesh = MeshStandIn.start(M1, M2);
        // The smart-rule property keeps three bytes: the second is smartId 3 and the third the
        // enable flag, while the first differs per job, 1 after setSmartRule.
        assertEquals(200, call("setSmartRule", new JSONObject().put("mac", M1).put("smartId", 3).put("enable", 1)).getInt("code"));
        assertArrayEquals(new byte[]{1, 3, 1}, light(M1).getProperty(SMART));
        assertEquals(200, call("setSmartRuleEnable", new JSONObject().put("mac", M1).put("smartId", 3).put("enable", 0)).getInt("code"));
        // After setSmartRuleEnable the first byte is 3 and the enable byte has dropped to 0.
        assertArrayEquals(new byte[]{3, 3, 0}, light(M1).getProperty(SMART));
        assertEquals(200, call("removeSmartRule", new JSONObject().put("mac", M1).put("smartId", 3)).getInt("code"));
        // After removeSmartRule the first byte is 2; smartId and the last enable value remain.
        assertArrayEquals(new byte[]{2, 3, 0}, light(M1).getProperty(SMART));
        // The light is checked before anything is written, so an unknown MAC gets 404.
        assertEquals(404, call("setSmartRule", new JSONObject().put("mac", "A4C1380000FF").put("smartId", 3)).getInt("code"));

        assertEquals(200, call("setDST", new JSONObject().put("mac", M1).put("enable", 1).put("offset", 60)).getInt("code"));
        // enable 1 and offset 60 become the first two bytes of the DST property, followed by 0.
        assertArrayEquals(new byte[]{1, 60, 0}, light(M1).getProperty(DST));

        JSONObject playList = new JSONObject().put("time", 10).put("list", new JSONArray().put(1).put(2).put(3)).put("direction", 1);
        JSONObject set = call("setPlayList", new JSONObject().put("mac", M1).put("playListEnable", true).put("playList", playList));
        // Both answers are compared with the request as serialised text, so the list order and
        // every field must come back unchanged.
        assertEquals(playList.toString(), set.getJSONObject("data").getJSONObject("playList").toString());
        JSONObject get = call("getPlayList", new JSONObject().put("mac", M1)).getJSONObject("data");
        assertTrue(get.getBoolean("playListEnable"));
        assertEquals(playList.toString(), get.getJSONObject("playList").toString());

        VirtualMesh.setInRange(M2, false);
        // M2 is out of range and never answers, so the job ends in 408.
        assertEquals(408, call("setDST", new JSONObject().put("mac", M2).put("enable", 1).put("offset", 60)).getInt("code"));
    }

    /** Effects: a preset stored and run, a customised effect, linkage to a group. */
    @Test
    public void effects() throws Exception {
        mesh = MeshStandIn.start(M1, M2);
        // Stores preset 7 with a duration of 30 on M1; getEffectMode reads the same two values
        // back.
        assertEquals(200, call("setEffectMode", new JSONObject().put("mac", M1).put("effectId", 7).put("durationTime", 30)).getInt("code"));
        JSONObject mode = call("getEffectMode", new JSONObject().put("mac", M1).put("effectId", 7)).getJSONObject("data");
        assertEquals(7, mode.getInt("effectId"));
        assertEquals(30, mode.getInt("durationTime"));
        // An unknown MAC answers 404.
        assertEquals(404, call("getEffectMode", new JSONObject().put("mac", "A4C1380000FF").put("effectId", 7)).getInt("code"));

        assertEquals(200, call("performEffectMode", new JSONObject().put("macs", new JSONArray().put(M1).put(M2)).put("effectId", 9)).getInt("code"));
        // Waits on M2, then checks M1 without its own wait: both must end up with effect 9 in the
        // first byte of the effect-mode property.
        assertTrue(Launcher.waitFor(() -> light(M2).getProperty(EFFECT_MODE)[0] == 9, 3000));
        assertEquals(9, light(M1).getProperty(EFFECT_MODE)[0]);

        assertEquals(200, call("performCustomizeEffectMode", new JSONObject().put("mac", M1).put("effectId", 2)).getInt("code"));
        JSONObject custom = call("getCurrentCustomizeEffectMode", new JSONObject().put("mac", M1)).getJSONObject("data");
        // After performing customised effect 2, the current state reports status 1 and enable 2,
        // the effectId sent.
        assertEquals(1, custom.getInt("status"));
        assertEquals(2, custom.getInt("enable"));

        // Group 4 must exist so that the linkage has a group address to report.
        call("addGroup", new JSONObject().put("groupId", 4));
        assertEquals(200, call("performEffectLinkage", new JSONObject().put("mac", M1).put("groupId", "4").put("action", 1)).getInt("code"));
        JSONObject linkage = call("getEffectLinkage", new JSONObject().put("mac", M1)).getJSONObject("data");
        assertEquals(1, linkage.getInt("action"));
        assertEquals("4", linkage.getString("groupId"));
        // The linkage's groupAddr must equal the address the app assigned to group 4.
        assertEquals(groupAddress(4), linkage.getInt("groupAddr"));

        // a group's devices send no answer: the page gets the endpoint set
        JSONObject endpoint = answer(send("setAvailableEndpoint", new JSONObject().put("groupId", "4").put("endpoint", 2).put("cycleDuration", 30)));
        assertEquals(2, endpoint.getJSONObject("data").getInt("endpoint"));
        assertEquals(30, endpoint.getJSONObject("data").getInt("cycleDuration"));
    }

    // ---- the page

    private JSONObject call(String action, JSONObject data) throws Exception {
        // A null string means the page got no answer; it is reported with the action name before
        // parsing.
        String answer = mesh.page.call("SIGMesh", action, data);
        assertNotNull(action + " answered", answer);
        return new JSONObject(answer);
    }

    /** Sends a page message without waiting; its callback id. */
    private String send(String action, JSONObject data) throws Exception {
        // Ids follow "groups_" plus the counter, e.g. "groups_1" for the first send in a test.
        String id = "groups_" + (++nextId);
        // The message has the bridge's shape: handlerName, action, callbackId and data.
        mesh.page.send(new JSONObject().put("handlerName", "SIGMesh").put("action", action).put("callbackId", id)
                .put("data", data).toString());
        return id;
    }

    /** The page's (first) answer to callback id. */
    private static JSONObject answer(String id) throws Exception {
        // A one-element array lets the polling lambda store the answer it finds.
        String[] answer = new String[1];
        Launcher.waitFor(() -> {
            // Each poll rescans every logged message for the bridge tag, because the reply may be
            // logged at any time within the 8 s wait.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
                // A cheap text check on the prefix and the quoted id comes before any JSON
                // parsing.
                if (item.msg.startsWith("to page: ") && item.msg.contains("\"" + id + "\"")) {
                    try {
                        JSONObject m = new JSONObject(item.msg.substring("to page: ".length()));
                        // Only the first reply whose responseId matches is kept; later ones are
                        // ignored.
                        if (id.equals(m.optString("responseId")) && answer[0] == null) {
                            // String.valueOf turns a JSON object in responseData into its JSON
                            // text, which is parsed again below.
                            answer[0] = String.valueOf(m.opt("responseData"));
                        }
                    } catch (Exception ignored) {
                        // not a bridge message
                    }
                }
            }
            return answer[0] != null;
        }, 8000);
        // Fails with the callback id if nothing matched within 8 s.
        assertNotNull("answer to " + id, answer[0]);
        return new JSONObject(answer[0]);
    }

    /** The page's JS answers the app's next read of js (window.store...) with json. */
    private static void store(String js, String json) throws Exception {
        // Waits until the oldest pending read is exactly js, so the reads must be answered in the
        // order the app makes them.
        assertTrue("app reads " + js, Launcher.waitFor(() -> !PageScripts.reads.isEmpty() && js.equals(PageScripts.reads.get(0).first), 5000));
        // Removes that read from the queue and hands json to its callback as the page's answer.
        PageScripts.reads.remove(0).second.onReceiveValue(json);
    }

    /** The WebView's shadow, keeping each script native runs in the page for an answer (the bridge's own scripts need none). */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static and shared by all WebViews; store consumes entries from the front.
         */
        static final List<Pair<String, ValueCallback<String>>> reads = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calls the superclass first so the shadow keeps its normal recording of scripts.
            super.evaluateJavascript(script, callback);
            // Scripts without a callback expect no answer, so they are not queued.
            if (callback != null) {
                reads.add(Pair.create(script, callback));
            }
        }
    }

    /**
     * Returns the code for mac from a per-MAC result array, or -1 when the MAC is absent, so a 200
     * assertion on it fails.
     */
    private static int codeOf(JSONArray result, String mac) throws Exception {
        for (int i = 0; i < result.length(); i++) {
            if (mac.equals(result.getJSONObject(i).getString("mac"))) {
                return result.getJSONObject(i).getInt("code");
            }
        }
        return -1;
    }

    /**
     * Asks the page for its groups and returns groupId's address, or -1 when there is no such
     * group.
     */
    private int groupAddress(int groupId) throws Exception {
        JSONArray groups = call("getGroups", new JSONObject()).getJSONArray("data");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getInt("groupId") == groupId) {
                return groups.getJSONObject(i).getInt("groupAddress");
            }
        }
        return -1;
    }

    /**
     * The simulated light for mac, whose state the assertions read.
     */
    private static VirtualLight light(String mac) {
        return VirtualMesh.getLight(mac);
    }
}
