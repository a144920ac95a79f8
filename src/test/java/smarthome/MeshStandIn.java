package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.foundation.VirtualMesh;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import fendevex.SIGMesh;
import standin.MeshCloudServer;

/**
 * A phone with Bluetooth on and permitted, in house "h1" of the cloud stand-in, whose mesh holds
 * virtual lights: the app launched, the page's login (Business.config) and updateMeshData done, the
 * mesh connected.
 */
public final class MeshStandIn {

    public static final String HOUSE = "h1";

    public final MeshCloudServer cloud;
    public final Activity activity;
    public final PageStandIn page;

    private MeshStandIn(MeshCloudServer cloud, Activity activity) {
        this.cloud = cloud;
        this.activity = activity;
        this.page = new PageStandIn(activity);
    }

    /** Starts with the lights macs (12 hex digits) already in the house's mesh (unicast addresses 0x0402, 0x0403, ...). */
    public static MeshStandIn start(String... macs) throws Exception {
        VirtualMesh.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MeshCloudServer cloud = MeshCloudServer.start();
        cloud.house(HOUSE);
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        MeshStandIn mesh = new MeshStandIn(cloud, Launcher.launch());
        // the login's config call: the house's first mesh.json is made and uploaded
        mesh.page.call("Business", "config", new JSONObject().put("houseId", HOUSE));
        // and done: the app keeps the uploaded version and the query that follows the upload has
        // ended, so the new version below comes as one sync (two overlapping ones connect twice)
        Object service = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(com.garnorex.serviceinterface.BleMeshService.class);
        java.lang.reflect.Field dataManager = service.getClass().getDeclaredField("meshDataManager");
        dataManager.setAccessible(true);
        Launcher.waitFor(() -> {
            try {
                return cloud.dataVersion(HOUSE) > 0 && fendevex.util.SharedPreferenceHelper.getMeshVersion(app, HOUSE) == cloud.dataVersion(HOUSE)
                        && !((fendevex.datamgr.MeshDataManager) dataManager.get(service)).isUpdateing;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        // the reload's reconnect, 200 ms later: it comes before the new version's, not while the new lights report
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        if (macs.length > 0) {
            JSONObject meshJson = new JSONObject(cloud.meshJson(HOUSE));
            JSONArray nodes = meshJson.getJSONArray("nodes");
            for (int i = 0; i < macs.length; i++) {
                int address = 0x0402 + i;
                VirtualMesh.addLight(macs[i], address);
                nodes.put(new JSONObject().put("UUID", "UUID" + i).put("unicastAddress", String.format("%04X", address))
                        .put("deviceKey", "00112233445566778899AABBCCDDEEFF").put("macAddress", macs[i]));
            }
            cloud.putMeshJson(HOUSE, meshJson.toString());
            // the cloud's push of the new version: the app fetches it and connects
            int version = cloud.dataVersion(HOUSE);
            mesh.page.send(new JSONObject().put("handlerName", "SIGMesh").put("action", "updateMeshData")
                    .put("data", new JSONObject().put("houseId", HOUSE).put("dataVersion", version)).toString());
            Launcher.waitFor(() -> SIGMesh.getInstance().hasConnected(), 10000);
        }
        return mesh;
    }
}
