/*
 * Exercises the debug screens a shake opens. They are driven by text commands sent through
 * PageStandIn.act (shake, tap <id>, type <id> <text>, wait <ms>, back), and each command returns
 * the activity the assertions treat as the current screen. The PageScripts shadow queues every
 * evaluateJavascript call that has a callback. store answers the oldest queued read after checking
 * its script, so a screen that reads the page's store only continues once the test supplies the
 * JSON. Before each test, debugBuild sets FLAG_DEBUGGABLE and empties that queue. Mesh tests check
 * VirtualMesh lights' on/off state and properties.
 */
package smarthome.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.util.Pair;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.event.TWCCEvent;
import com.garnorex.serviceimpl.shake.ImportLogActivity;
import com.garnorex.serviceimpl.shake.LightRhythmDebugActivity;
import com.garnorex.serviceimpl.shake.MeshDeviceListActivity;
import com.garnorex.serviceimpl.shake.ShakeActivity;
import com.garnorex.serviceimpl.shake.mesh.DiyActivity;
import com.garnorex.serviceimpl.shake.sandbox.FileContentActivity;
import com.garnorex.serviceimpl.shake.sandbox.FileExploreActvitiy;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import smarthome.Launcher;
import smarthome.MeshStandIn;
import smarthome.PageStandIn;
import standin.LogServer;

/** The debug tools a shake opens (debug builds): the menu and each of its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShakeJobsTest.PageScripts.class)
public class ShakeJobsTest {

    /**
     * MAC1 and MAC2 are the two virtual lights. Only MAC2 is marked as keeping battery records.
     */
    private static final String MAC1 = "A4C138000001";
    private static final String MAC2 = "A4C138000002";
    /**
     * Property keys read from VirtualMesh lights. Byte 0 of the status property is 1 while a DIY
     * effect runs and 0 once stopped.
     */
    private static final int PROPERTY_DIY_RHYTHM_STATUS = 0x0307;
    private static final int PROPERTY_DIY_RHYTHM_START = 0x0022;

    /**
     * The activity act drives. Each test must assign it before its first act.
     */
    private Activity launched;

    @Before
    public void debugBuild() {
        // OR-ing in the flag turns on the debug tools. The queue is cleared here because it is
        // static and would otherwise keep reads left over from an earlier test.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PageScripts.reads.clear();
    }

    /** A shake opens the menu; its page address is loaded by the main screen. */
    @Test
    public void shakeOpensTheMenuWhichLoadsAnotherPage() throws Exception {
        launched = Launcher.launch();
        assertSame(ShakeActivity.class, act("shake").getClass());
        // sure_btn should hand this address to the main screen, which is what loadedUrl reports.
        act("type address_edit https://127.0.0.1:1/debug.html");
        assertSame(launched, act("tap sure_btn"));
        assertEquals("https://127.0.0.1:1/debug.html", Launcher.loadedUrl(launched));
    }

    @Test
    public void releaseBuildHasNoDebugTools() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        launched = Launcher.launch();
        // With the debug flag cleared, a shake leaves the launched activity in front.
        assertSame(launched, act("shake"));
    }

    /** Mesh devices: the page's devices the mesh knows, with their status; a row's switch turns its light off; battery records of a device. */
    @Test
    public void meshListShowsTheLightsSwitchesThemAndFetchesBatteryRecords() throws Exception {
        MeshStandIn mesh = MeshStandIn.start(MAC1, MAC2);
        launched = mesh.activity;
        DeviceInfoFileCacheInstance cache = DeviceInfoFileCacheInstance.getInstance();
        // Each cached DeviceInfo is changed and put back, so the list screen sees true only for
        // MAC2.
        for (String mac : new String[]{MAC1, MAC2}) {
            DeviceInfoFileCacheInstance.DeviceInfo info = cache.getDeviceInfoNotNull(mac);
            info.supportBatteryChargeRecord = mac.equals(MAC2);
            cache.put(mac, info);
        }
        // Waiting until every mesh node is online makes the online count below deterministic.
        Launcher.waitFor(() -> fendevex.SIGMesh.getInstance().getMeshInfo().nodes.stream().allMatch(n -> n.isOnline()), 5000);
        act("shake");
        act("tap mesh_debug_btn");
        // d3's MAC is not in the mesh. That is why the status line counts 2 devices, both online,
        // rather than 3.
        String devices = new JSONObject().put("d1", new JSONObject().put("mac", MAC1).put("name", "Desk").put("bleMeshOnline", true))
                .put("d2", new JSONObject().put("mac", MAC2).put("name", "Hall").put("bleMeshOnline", true))
                .put("d3", new JSONObject().put("mac", "A4C1380000FF").put("name", "Gone")).toString();
        // Blocks until the list screen asks for window.store.device.data, then answers it with the
        // three devices.
        store("window.store.device.data", devices);
        Activity list = act("wait 300");
        assertSame(MeshDeviceListActivity.class, list.getClass());
        // The status text is also passed as the assertion message, so a failure shows what was
        // displayed.
        assertTrue(text(list, "tv_mesh_status_info"), text(list, "tv_mesh_status_info").contains("设备总数: 2 | 在线设备: 2"));

        // the first row: the light the phone is connected to
        View row = ((RecyclerView) list.findViewById(id("device_list_recyclerview"))).getChildAt(0);
        // Row order is not fixed, so the other light and the expected name are derived from the
        // MAC this row shows.
        String mac = ((TextView) row.findViewById(id("tv_mac_address"))).getText().toString();
        String other = mac.equals(MAC1) ? MAC2 : MAC1;
        assertEquals(mac.equals(MAC1) ? "Desk" : "Hall", ((TextView) row.findViewById(id("tv_name"))).getText().toString());
        assertEquals("在线", ((TextView) row.findViewById(id("tv_online_status"))).getText().toString());
        // Clicking this row's switch turns only its light off. The other light stays at 1.
        row.findViewById(id("switch_onoff")).performClick();
        assertTrue(Launcher.waitFor(() -> VirtualMesh.getLight(mac).getOnOff() == 0, 3000));
        assertEquals(1, VirtualMesh.getLight(other).getOnOff());

        // battery records: the picker lists "all" and the online devices; one that keeps none, one without records
        act("tap batteryRecordFetchBtn");
        // Each opening of the picker reads the store again, so each opening needs its own answer.
        store("window.store.device.data", devices);
        act("wait 200");
        // Position 0 is "all", then MAC1 and MAC2. Item 2 is MAC2, which keeps records, so the
        // fetch runs until its done message appears.
        clickItem(2);
        assertTrue(Launcher.waitFor(() -> text(list, "resultTv").contains("已获取完数据"), 5000));
        act("tap batteryRecordFetchBtn");
        store("window.store.device.data", devices);
        act("wait 200");
        // Item 1 is MAC1, which keeps no records, so the result reports it as unsupported.
        clickItem(1);
        assertTrue(text(list, "resultTv").contains(MAC1 + " 不支持电量充放电记录"));
    }

    /** Light rhythm debug: the chosen mode is saved for the rhythm senders; their TWCC reports are shown. */
    @Test
    public void rhythmDebugSavesTheModeAndShowsTwccReports() throws Exception {
        launched = Launcher.launch();
        act("shake");
        Activity debug = act("tap lua_light_rhythm");
        assertSame(LightRhythmDebugActivity.class, debug.getClass());
        act("tap selectMode");
        // Picking item 1 saves mode 1.
        clickItem(1);
        assertEquals(1, SharePreferenceUtils.getPrefInt(debug, "lightRhythm_mode", -1));
        act("tap selectMode");
        // Picking item 2 reads back -1, the same as the default passed, so no mode value is left
        // behind.
        clickItem(2);
        assertEquals(-1, SharePreferenceUtils.getPrefInt(debug, "lightRhythm_mode", -1));

        // The screen shows rtt 42 and a drop rate of 12.7 as 12%, so the fraction is dropped
        // rather than rounded. The shown audio delay of 130 equals the last two arguments, 100 and
        // 30, added together.
        EventBus.getDefault().post(new TWCCEvent(42, 3, 12.7f, -1, -1, true, true, 100, 30));
        act("wait 100");
        assertEquals("通讯延迟(rtt)：42", text(debug, "rttTv"));
        assertEquals("同步模式", text(debug, "modeTv"));
        assertEquals("丢包率：12%", text(debug, "dropRateTv"));
        assertEquals("audioDelay：130", text(debug, "audioDelayTv"));
    }

    /** Logs: exported as a zip and uploaded to the log server (pref logServer); an unreachable server is reported; a backup keeps a zip; clearing removes them. */
    @Test
    public void logsAreUploadedAndCleared() throws Exception {
        launched = Launcher.launch();
        LogServer server = LogServer.start();
        // Points the upload at the local LogServer.
        SharePreferenceUtils.setPrefString(launched, "logServer", server.url());
        File log = new File(new File(launched.getFilesDir(), "logs"), "old.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "a log line".getBytes(StandardCharsets.UTF_8));
        // The mtime is set two days back (2 × 24 × 3600 × 1000 = 172,800,000 ms). The L suffix
        // keeps the product in long arithmetic.
        log.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        act("shake");
        Activity logs = act("tap export_log");
        assertSame(ImportLogActivity.class, logs.getClass());
        act("tap btnUploadLogToServer");
        assertTrue(Launcher.waitFor(() -> text(logs, "resultTv").contains("文件上传成功"), 10000));
        // Takes the bytes of the first file the server received.
        byte[] zip = server.files().values().iterator().next();
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            String found = "";
            // Only entries named old.log add their text, so found equals the line only if exactly
            // one such entry holds it.
            for (java.util.zip.ZipEntry e = entries.getNextEntry(); e != null; e = entries.getNextEntry()) {
                found += e.getName().equals("old.log") ? new String(readAll(entries), StandardCharsets.UTF_8) : "";
            }
            assertEquals("a log line", found);
        }

        // With the server stopped, the next upload must report a failure in resultTv.
        server.stop();
        act("tap btnUploadLogToServer");
        assertTrue(Launcher.waitFor(() -> text(logs, "resultTv").contains("文件上传异常"), 10000));

        act("tap btnBackupLog");
        // A child path of "" resolves to the logbackup directory itself. The wait succeeds once it
        // holds exactly one entry.
        File backup = new File(logs.getExternalFilesDir("logbackup"), "");
        assertTrue(Launcher.waitFor(() -> backup.list().length == 1, 10000));

        act("tap clearLog");
        // Item 1 of the clear dialog is the pick after which the old log is deleted.
        clickItem(1);
        assertFalse(log.exists());
    }

    /** Files: the app's files listed, a file opened. */
    @Test
    public void fileExplorerListsAndOpensAFile() throws Exception {
        launched = Launcher.launch();
        // Writes the file at the top of filesDir, where the explorer lists it.
        Files.write(new File(launched.getFilesDir(), "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        act("shake");
        Activity explorer = act("tap sand_box_explore");
        assertSame(FileExploreActvitiy.class, explorer.getClass());
        // A tap with trailing text targets the tv_file_name row whose text is notes.txt.
        Activity viewer = act("tap tv_file_name notes.txt");
        assertSame(FileContentActivity.class, viewer.getClass());
        assertTrue(Launcher.waitFor(() -> "hello".equals(text(viewer, "tv_file_content")), 3000));
        assertSame(explorer, act("back"));
    }

    /** DIY light show test: start, with the mode picked, and stop reach the lights of its group. */
    @Test
    public void diyStartAndStopReachTheGroupsLight() throws Exception {
        String mac = "1CD6BDE41F73";
        MeshStandIn mesh = MeshStandIn.start(mac);
        launched = mesh.activity;
        // call blocks for an answer, while send posts addGroupMember with callback id m1 and does
        // not wait for the reply.
        assertNotNull(mesh.page.call("SIGMesh", "addGroup", new JSONObject().put("groupId", 1352296)));
        mesh.page.send(new JSONObject().put("handlerName", "SIGMesh").put("action", "addGroupMember").put("callbackId", "m1")
                .put("data", new JSONObject().put("groupId", 1352296).put("macs", new JSONArray().put(mac))).toString());
        // The group names device d1, and the next answer maps d1 to the MAC. store fails unless
        // the head read matches, so these two must come in the order the app reads them.
        store("window.store.group.data", new JSONObject().put("1352296", new JSONObject().put("deviceIds", new JSONArray().put("d1"))).toString());
        store("window.store.device.data", new JSONObject().put("d1", new JSONObject().put("id", "d1").put("mac", mac)).toString());
        // A subscription on the light shows that group membership reached it.
        assertTrue(Launcher.waitFor(() -> !VirtualMesh.getLight(mac).getSubscriptions().isEmpty(), 5000));

        act("shake");
        assertSame(DiyActivity.class, act("tap btn_diy").getClass());
        act("tap set_mode_btn");
        clickItem(4); // 跳变 (strobe)
        act("tap start_execute_btn");
        assertTrue(Launcher.waitFor(() -> VirtualMesh.getLight(mac).getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 1, 5000));
        // the effect started is the strobe: its speed mode index 8 (the first mode, flowing water: 1)
        assertEquals(8, VirtualMesh.getLight(mac).getProperty(PROPERTY_DIY_RHYTHM_START)[3] & 0x0F);
        act("tap stop_execute_btn");
        assertTrue(Launcher.waitFor(() -> VirtualMesh.getLight(mac).getProperty(PROPERTY_DIY_RHYTHM_STATUS)[0] == 0, 5000));
    }

    /** Taps item position of the dialog in front. */
    private static void clickItem(int position) throws Exception {
        // The dialog in front may be an AndroidX or a platform AlertDialog, and both expose a
        // ListView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // getView builds the row the click needs, and the position doubles as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // A condition that never holds makes waitFor a plain 200 ms pause, letting the click's
        // work run.
        Launcher.waitFor(() -> false, 200);
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The loop stops on -1 at end of stream, and also on a zero-length read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int id(String name) {
        // Looks up an id resource by name in the app's own package, so screens from other modules
        // resolve as well.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private Activity act(String line) throws Exception {
        return PageStandIn.act(launched, line);
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id(name))).getText().toString();
    }

    /** The page's JS answers the app's next read of js with json. */
    private static void store(String js, String json) throws Exception {
        // Waits up to 5 s for the oldest queued read to be exactly js. A different script at the
        // head fails the test with the expected script named in the message.
        assertTrue("app reads " + js, Launcher.waitFor(() -> !PageScripts.reads.isEmpty()
                && js.equals(PageScripts.reads.get(0).first), 5000));
        // remove(0) dequeues the read, and the callback receives json as the script's result.
        PageScripts.reads.remove(0).second.onReceiveValue(json);
    }

    /** The WebView's shadow, keeping each script native runs in the page for an answer. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static so the shadow instances and the test share one queue. Reads without a callback
         * are not added.
         */
        static final List<Pair<String, ValueCallback<String>>> reads = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calling super keeps ShadowWebView's own handling of the script before it is queued.
            super.evaluateJavascript(script, callback);
            if (callback != null) {
                reads.add(Pair.create(script, callback));
            }
        }
    }
}
