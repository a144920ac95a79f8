package scratch;

import static org.junit.Assert.*;

import android.app.Application;

import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import fendevex.ConfigUtil;
import fendevex.SIGMesh;
import fendevex.datamgr.LDSGroupApi;
import fendevex.datamgr.MeshDataManager;
import fendevex.sql.DBManager;
import fendevex.util.SharedPreferenceHelper;
import smarthome.Launcher;
import standin.MeshCloudServer;

@RunWith(RobolectricTestRunner.class)
public class MeshSyncScratchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MeshCloudServer server;
    private final List<String> replies = new ArrayList<>();

    @Subscribe
    public void onReply(JsBridgeCallbackEvent e) {
        synchronized (replies) { replies.add(e.getCallbackKey() + " " + e.getMessage()); }
    }

    @Before
    public void setUp() throws Exception {
        server = MeshCloudServer.start();
        SharePreferenceUtils.setPrefString(app, "httpServer", server.url());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private String local(String house) throws Exception {
        return new String(Files.readAllBytes(new File(ConfigUtil.getConfigPath(app, house), "mesh.json").toPath()), "UTF-8");
    }

    @Test
    public void buildUploadDownloadCleanGroups() throws Exception {
        DBManager.getInstance(app);
        server.house("h1", "11112222333344445555666677778888", "AAAABBBBCCCCDDDDEEEEFFFF00001111", 5, "ABCDEF0123456789ABCDEF0123456789");
        SharedPreferenceHelper.setHouseId(app, "h1");
        SIGMesh.getInstance().initSDK(app);
        MeshDataManager m = new MeshDataManager(app);
        assertTrue(m.update("k1", "h1", true));
        assertTrue(Launcher.waitFor(() -> server.dataVersion("h1") == 1 && !m.isUpdateing, 10000));
        System.out.println("REPLIES " + replies);
        System.out.println("LOCAL " + local("h1"));
        System.out.println("HOUSE " + server.houseInfo("h1"));
        System.out.println("STATE " + m.getConnectState());
        assertEquals("AAAABBBBCCCCDDDDEEEEFFFF00001111", SIGMesh.getInstance().getMeshInfo().getDefaultNetKeyHex());
        assertEquals(5, SIGMesh.getInstance().getMeshInfo().ivIndex);
        assertTrue(Launcher.waitFor(() -> server.houseInfo("h1").optJSONArray("bleMeshProvisioners").length() == 1, 5000));
        System.out.println("HOUSE2 " + server.houseInfo("h1"));

        // another phone uploads a mesh.json with two devices
        JSONObject mesh = new JSONObject(server.meshJson("h1"));
        JSONArray nodes = mesh.getJSONArray("nodes");
        nodes.put(new JSONObject().put("UUID", "D1").put("unicastAddress", "0402").put("deviceKey", "00112233445566778899AABBCCDDEEFF").put("macAddress", "A4C138000001"));
        nodes.put(new JSONObject().put("UUID", "D2").put("unicastAddress", "0403").put("deviceKey", "00112233445566778899AABBCCDDEEFF").put("macAddress", "A4C138000002"));
        server.putMeshJson("h1", mesh.toString());
        assertTrue(m.update("k2", "h1", false));
        assertTrue(Launcher.waitFor(() -> m.getVersion() == 2 && !m.isUpdateing, 10000));
        assertEquals(2, SIGMesh.getInstance().getMeshInfo().nodes.size());
        assertFalse(m.update("k3", "other", false));

        // device removed on another phone
        server.removeDevice("h1", "A4C138000002");
        m.cleanInvalidNode();
        assertTrue(Launcher.waitFor(() -> SIGMesh.getInstance().getMeshInfo().nodes.size() == 1, 10000));
        assertTrue(SharedPreferenceHelper.isNeedUpload(app));
        m.startUpTimer();
        assertTrue(Launcher.waitFor(() -> server.dataVersion("h1") == 3, 15000));
        assertTrue(Launcher.waitFor(() -> !SharedPreferenceHelper.isNeedUpload(app), 5000));
        m.stopUpTimer();
        assertEquals(1, server.deviceMacs("h1").size());

        // group edit
        JSONArray result = new JSONArray().put(new JSONObject().put("mac", "A4C138000001").put("code", 200));
        new LDSGroupApi().editGroup(9, true, result, "addGroupMember");
        assertTrue(Launcher.waitFor(() -> server.groupMembers(9).size() == 1, 5000));
        new LDSGroupApi().editGroup(9, false, result, new JSONArray(), "removeGroupMember");
        assertTrue(Launcher.waitFor(() -> server.groupMembers(9).isEmpty(), 5000));

        // upload of the previous house, then clear
        final boolean[] done = new boolean[2];
        m.upload("h1", new MeshDataManager.OnUploadCallback() {
            public void onSuccess(String h) { done[0] = true; }
            public void onFail(String e) { }
            public void onComplete() { done[1] = true; }
        });
        assertTrue(Launcher.waitFor(() -> done[1], 5000));
        assertTrue(done[0]);
        m.clear("k4");
        Launcher.waitFor(() -> false, 300);
        assertFalse(new File(ConfigUtil.getConfigPath(app, "h1"), "mesh.json").exists());
        assertEquals("", SIGMesh.getInstance().getMeshInfo().getDefaultNetKeyHex());
        System.out.println("REPLIES " + replies);
        System.out.println("REQUESTS " + server.requests());
    }
}
