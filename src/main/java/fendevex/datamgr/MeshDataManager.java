package fendevex.datamgr;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import fendevex.BaseResp;
import fendevex.ConfigUtil;
import fendevex.SIGMesh;
import fendevex.model.MeshInfo;
import fendevex.util.SharedPreferenceHelper;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Keeps each house's mesh network config (mesh.json, in ConfigUtil.getConfigPath) in step with
 * the cloud: downloads a newer cloud copy (or, when the cloud has none, builds one from the
 * house's mesh keys), uploads local changes (setNeedUpload) on a timer or on request, and tells
 * SIGMesh to reload after the current house's file changed. The static flags tell the mesh layer
 * which long mesh operation is running.
 * Cloud paths (pref httpServer): GET /v15/houses/{id}/mesh-data gives {dataVersion, url}, GET of
 * that url gives the mesh.json text, PUT /v15/houses/{id}/mesh-data {dataVersion, data} stores it
 * and answers the new {dataVersion, url}.
 */
public class MeshDataManager {
    private static final String TAG = "MeshDataManager";
    private static final String MESH_JSON = "mesh.json";
    /** Local changes reach the cloud within this many seconds while the upload timer runs. */
    private static final long UP_INTERVAL_SECONDS = 5;
    /** How long the house info may take before building the config is given up. */
    private static final long HOUSE_INFO_TIMEOUT_SECONDS = 15;
    /** Size of the unicast address range each provisioner gets. */
    private static final int PROVISIONER_RANGE = 0x400;

    /** A group is being set up on the mesh. */
    public static volatile boolean flagAddGroup = false;
    /** A firmware upgrade is running. */
    public static volatile boolean flagOTA = false;
    /** Devices are being provisioned. */
    public static volatile boolean flagNetConfingAdddevices = false;
    /** Members are being added to a group at the page's request. */
    public static volatile boolean isFlagAddGroupByHand = false;
    /** Start time of the running single-device upgrade; 0 when none runs. */
    public static volatile long startOTATimespan = 0L;
    /** Macs of the devices upgraded successfully since the app started. */
    public static final List<String> otaSuccessList = Collections.synchronizedList(new ArrayList<>());
    /** The device the page shows (its mac); "" when none. */
    private static volatile String currentDeviceFocusMeshAddress = "";

    /** True while the current house's config is being fetched from the cloud. */
    public volatile boolean isUpdateing = false;

    private final Context context;
    private Disposable upTimer;
    private volatile boolean isUploading = false;
    /** Counts changes, so an upload clears the pending flag only if nothing changed while it ran. */
    private final AtomicInteger changeCount = new AtomicInteger();
    /** A query asked for while one runs; it runs next and answers waitingKeys. */
    private boolean queryAgain = false;
    private boolean queryAgainForce = false;
    private final List<String> waitingKeys = new ArrayList<>();

    public interface OnUploadCallback {
        void onSuccess(String houseId);

        void onFail(String error);

        /** Called last, after onSuccess or onFail. */
        void onComplete();
    }

    public MeshDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setCurrentDeviceFocusMeshAddress(String mac) {
        currentDeviceFocusMeshAddress = mac == null ? "" : mac;
    }

    /**
     * Brings the current house's mesh.json up to date with the cloud: fetched when the cloud
     * version is newer or the file is missing, or always when force is set. Pending local changes
     * that the cloud has not overtaken are uploaded instead.
     */
    public void queryMeshConfig(boolean force) {
        query(force, new ArrayList<>());
    }

    /**
     * The page's updateMeshData: the cloud config of houseId changed. Returns false (and answers
     * callbackKey with a failure) when houseId is not the current house; otherwise the update
     * runs and callbackKey gets the version when it ends.
     */
    public boolean update(String callbackKey, String houseId, boolean force) {
        String current = SharedPreferenceHelper.getHouseId(context);
        if (TextUtils.isEmpty(houseId) || !houseId.equals(current)) {
            Timber.tag(TAG).w("update houseId:" + houseId + " is not the current house:" + current + ", ignored");
            reply(callbackKey, BaseResp.generatorFailResp(-1, "houseId is not the current house").toString());
            return false;
        }
        List<String> keys = new ArrayList<>();
        keys.add(callbackKey);
        query(force, keys);
        return true;
    }

    /**
     * Sends the house's local mesh.json to the cloud. The callback (may be null) gets onSuccess or
     * onFail, then onComplete.
     */
    public void upload(String houseId, OnUploadCallback callback) {
        File file = meshFile(houseId);
        if (file == null || !file.exists()) {
            Timber.tag(TAG).w("upload houseId:" + houseId + ", no local mesh.json");
            if (callback != null) {
                callback.onFail("no local mesh.json for house " + houseId);
                callback.onComplete();
            }
            return;
        }
        String text;
        try {
            text = readText(file);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFail(e.getMessage());
                callback.onComplete();
            }
            return;
        }
        final int changesAtStart = changeCount.get();
        JSONObject body = new JSONObject();
        try {
            body.put("dataVersion", SharedPreferenceHelper.getMeshVersion(context, houseId));
            body.put("data", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isUploading = true;
        Timber.tag(TAG).i("upload mesh.json houseId:" + houseId);
        RequestManager.getInstance().putJson(context, null, meshDataUrl(houseId), null, body.toString(),
                new HttpCallbackObserver<String>() {
                    @Override
                    protected void onSuccess(String data) {
                        int version = 0;
                        try {
                            version = new JSONObject(data).optInt("dataVersion");
                        } catch (JSONException e) {
                            Timber.tag(TAG).w("upload answer not json:" + data);
                        }
                        SharedPreferenceHelper.setMeshVersion(context, houseId, version);
                        // a change made while uploading is still to be sent
                        if (changeCount.get() == changesAtStart) {
                            SharedPreferenceHelper.setNeedUpload(context, false);
                        }
                        isUploading = false;
                        Timber.tag(TAG).i("upload houseId:" + houseId + " success, dataVersion:" + version);
                        if (callback != null) {
                            callback.onSuccess(houseId);
                            callback.onComplete();
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        isUploading = false;
                        Timber.tag(TAG).w("upload houseId:" + houseId + " fail:" + e.getMsg());
                        if (callback != null) {
                            callback.onFail(e.getMsg());
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * Deletes every house's local mesh.json and the pending upload, then lets SIGMesh reload (an
     * empty network). The current house stays selected; its config is fetched again by the next
     * query. callbackKey gets success.
     */
    public void clear(String callbackKey) {
        File root = new File(context.getFilesDir(), "mesh");
        deleteTree(root);
        SharedPreferenceHelper.setNeedUpload(context, false);
        SharedPreferenceHelper.setLastHouseId(context, "");
        // getVersion: the current house has no local mesh.json any more
        SharedPreferenceHelper.setMeshVersion(context, SharedPreferenceHelper.getHouseId(context), 0);
        Timber.tag(TAG).i("clear: local mesh data deleted");
        SIGMesh.getInstance().reloadMeshConfig();
        reply(callbackKey, BaseResp.generatorSuccessResp().toString());
    }

    /** Marks the local mesh.json as changed (true) so that the upload timer sends it, or not. */
    public void setNeedUpload(boolean needUpload) {
        if (needUpload) {
            changeCount.incrementAndGet();
        }
        SharedPreferenceHelper.setNeedUpload(context, needUpload);
    }

    /** The cloud version of the current house's local mesh.json; 0 when it has none. */
    public int getVersion() {
        return SharedPreferenceHelper.getMeshVersion(context, SharedPreferenceHelper.getHouseId(context));
    }

    /** Starts the timer that uploads pending changes; does nothing while it runs. */
    public synchronized void startUpTimer() {
        if (upTimer != null && !upTimer.isDisposed()) {
            return;
        }
        upTimer = Observable.interval(UP_INTERVAL_SECONDS, UP_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribe(tick -> uploadIfNeeded(), e -> Timber.tag(TAG).w("up timer:" + e.getMessage()));
    }

    public synchronized void stopUpTimer() {
        if (upTimer != null) {
            upTimer.dispose();
            upTimer = null;
        }
    }

    /**
     * Sends the loaded network's app key, net key, mesh UUID and IV index to LdsHouseApi, which
     * submits what the cloud lacks (only when houseId is the current house).
     */
    public void postMeshNetworkInfo(String houseId) {
        MeshInfo meshInfo = SIGMesh.getInstance().getMeshInfo();
        JSONObject appKeyObj = new JSONObject();
        try {
            appKeyObj.put("appKey", meshInfo.getDefaultAppKeyHex());
            appKeyObj.put("netKey", meshInfo.getDefaultNetKeyHex());
            appKeyObj.put("meshUUID", meshInfo.meshUUID);
            appKeyObj.put("IVIndex", meshInfo.ivIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new LdsHouseApi().postMeshNetworkInfo(context, houseId, appKeyObj);
    }

    /**
     * Drops from the current house's mesh.json the devices the cloud no longer lists for the
     * house (removed on another phone), then lets SIGMesh reload. Skipped while local changes wait
     * for upload or a fetch runs; provisioner nodes and nodes without a mac are kept.
     */
    public void cleanInvalidNode() {
        final String houseId = SharedPreferenceHelper.getHouseId(context);
        File file = meshFile(houseId);
        if (file == null || !file.exists() || isUpdateing || SharedPreferenceHelper.isNeedUpload(context)) {
            Timber.tag(TAG).i("cleanInvalidNode skipped, houseId:" + houseId);
            return;
        }
        new LDSDeviceApi().getCloudDevices(houseId, new OnHttpCallback() {
            @Override
            public void onResult(Object data) {
                if (!houseId.equals(SharedPreferenceHelper.getHouseId(context)) || isUpdateing
                        || SharedPreferenceHelper.isNeedUpload(context)) {
                    return;
                }
                try {
                    JSONArray devices = (JSONArray) data;
                    Set<String> cloudMacs = new HashSet<>();
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject device = devices.optJSONObject(i);
                        if (device != null) {
                            cloudMacs.add(normalizeMac(device.optString("mac")));
                        }
                    }
                    JSONObject mesh = new JSONObject(readText(file));
                    Set<String> provisionerUUIDs = new HashSet<>();
                    JSONArray provisioners = mesh.optJSONArray("provisioners");
                    for (int i = 0; provisioners != null && i < provisioners.length(); i++) {
                        provisionerUUIDs.add(provisioners.getJSONObject(i).optString("UUID"));
                    }
                    JSONArray nodes = mesh.optJSONArray("nodes");
                    JSONArray kept = new JSONArray();
                    List<String> removed = new ArrayList<>();
                    for (int i = 0; nodes != null && i < nodes.length(); i++) {
                        JSONObject node = nodes.getJSONObject(i);
                        String mac = normalizeMac(node.optString("macAddress"));
                        if (mac.isEmpty() || provisionerUUIDs.contains(node.optString("UUID")) || cloudMacs.contains(mac)) {
                            kept.put(node);
                        } else {
                            removed.add(mac);
                        }
                    }
                    if (removed.isEmpty()) {
                        Timber.tag(TAG).i("cleanInvalidNode houseId:" + houseId + ", all nodes valid");
                        return;
                    }
                    mesh.put("nodes", kept);
                    writeText(file, mesh.toString());
                    setNeedUpload(true);
                    Timber.tag(TAG).i("cleanInvalidNode houseId:" + houseId + ", removed:" + removed);
                    SIGMesh.getInstance().reloadMeshConfig();
                } catch (Exception e) {
                    Timber.tag(TAG).w("cleanInvalidNode fail:" + e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Timber.tag(TAG).w("cleanInvalidNode, cloud devices not read:" + msg);
            }
        });
    }

    /** What the sync knows, for the page's test_connect_state. */
    public JSONObject getConnectState() {
        JSONObject state = new JSONObject();
        String houseId = SharedPreferenceHelper.getHouseId(context);
        File file = meshFile(houseId);
        try {
            state.put("houseId", houseId);
            state.put("lastHouseId", SharedPreferenceHelper.getLastHouseId(context));
            state.put("dataVersion", getVersion());
            state.put("meshJsonExist", file != null && file.exists());
            state.put("needUpload", SharedPreferenceHelper.isNeedUpload(context));
            state.put("isUpdateing", isUpdateing);
            state.put("isUploading", isUploading);
            state.put("upTimer", upTimer != null && !upTimer.isDisposed());
            state.put("focusMac", currentDeviceFocusMeshAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }

    // ---- fetching ----

    private void query(boolean force, List<String> keys) {
        final String houseId = SharedPreferenceHelper.getHouseId(context);
        if (TextUtils.isEmpty(houseId)) {
            Timber.tag(TAG).w("queryMeshConfig: no house yet");
            for (String key : keys) {
                reply(key, BaseResp.generatorFailResp(-1, "no house selected").toString());
            }
            return;
        }
        synchronized (this) {
            if (isUpdateing) {
                queryAgain = true;
                queryAgainForce |= force;
                waitingKeys.addAll(keys);
                return;
            }
            isUpdateing = true;
        }
        Timber.tag(TAG).i("queryMeshConfig houseId:" + houseId + ",force:" + force);
        RequestManager.getInstance().getJson(context, null, meshDataUrl(houseId), null, null,
                new HttpCallbackObserver<String>() {
                    @Override
                    protected void onSuccess(String data) {
                        try {
                            JSONObject info = new JSONObject(data);
                            onMeshDataInfo(houseId, force, info.optInt("dataVersion"), info.optString("url"), keys);
                        } catch (JSONException e) {
                            finish(keys, "bad mesh-data answer:" + e.getMessage());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        finish(keys, e.getMsg());
                    }
                });
    }

    private void onMeshDataInfo(String houseId, boolean force, int cloudVersion, String url, List<String> keys) {
        File file = meshFile(houseId);
        int localVersion = SharedPreferenceHelper.getMeshVersion(context, houseId);
        boolean pending = SharedPreferenceHelper.isNeedUpload(context);
        Timber.tag(TAG).i("houseId:" + houseId + ",cloud dataVersion:" + cloudVersion + ",local:" + localVersion
                + ",fileExists:" + file.exists() + ",needUpload:" + pending);
        if (TextUtils.isEmpty(url)) {
            if (file.exists()) {
                // the cloud has no config yet: it gets the local one
                upload(houseId, finishAfterUpload(keys));
            } else {
                buildFromHouse(houseId, keys);
            }
            return;
        }
        if (file.exists() && pending && cloudVersion <= localVersion) {
            // local changes the cloud has not overtaken are kept and sent
            upload(houseId, finishAfterUpload(keys));
            return;
        }
        if (file.exists() && !force && cloudVersion <= localVersion) {
            finish(keys, null);
            return;
        }
        download(houseId, url, cloudVersion, keys);
    }

    private OnUploadCallback finishAfterUpload(List<String> keys) {
        return new OnUploadCallback() {
            @Override
            public void onSuccess(String houseId) {
            }

            @Override
            public void onFail(String error) {
                Timber.tag(TAG).w("upload during query fail:" + error);
            }

            @Override
            public void onComplete() {
                finish(keys, null);
            }
        };
    }

    private void download(String houseId, String url, int version, List<String> keys) {
        String target = url.startsWith("/") ? httpServer() + url : url;
        RequestManager.getInstance().getJson(context, null, target, null, null, new HttpCallbackObserver<String>() {
            @Override
            protected void onSuccess(String data) {
                try {
                    new JSONObject(data);
                    writeText(meshFile(houseId), data);
                } catch (Exception e) {
                    finish(keys, "mesh.json not stored:" + e.getMessage());
                    return;
                }
                SharedPreferenceHelper.setMeshVersion(context, houseId, version);
                SharedPreferenceHelper.setNeedUpload(context, false);
                Timber.tag(TAG).i("mesh.json of houseId:" + houseId + " updated to dataVersion:" + version);
                reloadIfCurrent(houseId);
                finish(keys, null);
            }

            @Override
            protected void onError(ApiException e) {
                finish(keys, "mesh.json download fail:" + e.getMsg());
            }
        });
    }

    /**
     * The cloud has no mesh.json for the house: one is built from the house's mesh keys
     * (POST /v21/houses/{id}), with this phone as a provisioner, and uploaded.
     */
    private void buildFromHouse(String houseId, List<String> keys) {
        Timber.tag(TAG).i("no cloud mesh.json for houseId:" + houseId + ", building it from the house info");
        Disposable ignored = new LdsHouseApi().getHouseInfo(houseId)
                .timeout(HOUSE_INFO_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribe(res -> {
                    try {
                        JSONObject house = new JSONObject(res);
                        if (TextUtils.isEmpty(house.optString("bleMeshNetKey"))
                                || TextUtils.isEmpty(house.optString("bleMeshAppKey"))) {
                            finish(keys, "house " + houseId + " has no mesh keys");
                            return;
                        }
                        writeText(meshFile(houseId), buildMeshJson(houseId, house).toString());
                    } catch (Exception e) {
                        finish(keys, "mesh.json not built:" + e.getMessage());
                        return;
                    }
                    SharedPreferenceHelper.setMeshVersion(context, houseId, 0);
                    setNeedUpload(true);
                    if (houseId.equals(SharedPreferenceHelper.getHouseId(context))) {
                        SIGMesh.getInstance().reloadMeshConfig();
                        // the cloud learns this phone's provisioner address
                        postMeshNetworkInfo(houseId);
                    }
                    upload(houseId, finishAfterUpload(keys));
                }, e -> finish(keys, "house info not read:" + e.getMessage()));
    }

    /** A mesh.json (Mesh Configuration Database form) holding the house's keys and no devices. */
    private JSONObject buildMeshJson(String houseId, JSONObject house) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date());
        JSONArray cloudProvisioners = house.optJSONArray("bleMeshProvisioners");
        if (cloudProvisioners == null && !TextUtils.isEmpty(house.optString("bleMeshProvisioners"))) {
            cloudProvisioners = new JSONArray(house.optString("bleMeshProvisioners"));
        }
        String ownUUID = SharedPreferenceHelper.getProvisionerUUID(context);
        JSONArray provisioners = new JSONArray();
        Set<Integer> usedRanges = new HashSet<>();
        int ownAddress = 0;
        for (int i = 0; cloudProvisioners != null && i < cloudProvisioners.length(); i++) {
            JSONObject p = cloudProvisioners.getJSONObject(i);
            int address = p.optInt("unicastAddress");
            if (address <= 0) {
                continue;
            }
            if (ownUUID.equals(p.optString("UUID"))) {
                ownAddress = address;
                continue;
            }
            usedRanges.add((address - 1) / PROVISIONER_RANGE);
            provisioners.put(provisioner(p.optString("UUID"), address));
        }
        if (ownAddress == 0) {
            int range = 0;
            while (usedRanges.contains(range)) {
                range++;
            }
            ownAddress = range * PROVISIONER_RANGE + 1;
        }
        provisioners.put(provisioner(ownUUID, ownAddress));

        JSONObject netKey = new JSONObject()
                .put("name", "Default Net Key").put("index", 0).put("key", house.optString("bleMeshNetKey"))
                .put("phase", 0).put("minSecurity", "secure").put("timestamp", now);
        JSONObject appKey = new JSONObject()
                .put("name", "Default App Key").put("index", 0).put("boundNetKey", 0)
                .put("key", house.optString("bleMeshAppKey"));
        JSONObject ownNode = new JSONObject()
                .put("UUID", ownUUID)
                .put("unicastAddress", String.format(Locale.ROOT, "%04X", ownAddress))
                .put("security", "secure")
                .put("netKeys", new JSONArray().put(new JSONObject().put("index", 0).put("updated", false)))
                .put("appKeys", new JSONArray().put(new JSONObject().put("index", 0).put("updated", false)))
                .put("configComplete", true)
                .put("name", "Provisioner Node")
                .put("elements", new JSONArray().put(new JSONObject().put("name", "Primary Element")
                        .put("index", 0).put("location", "0000").put("models", new JSONArray())))
                .put("excluded", false);
        int ivIndex = 0;
        try {
            ivIndex = Integer.parseInt(house.optString("bleMeshIvIndex", "0").trim());
        } catch (NumberFormatException e) {
            Timber.tag(TAG).w("house ivIndex not a number:" + house.optString("bleMeshIvIndex"));
        }
        return new JSONObject()
                .put("$schema", "http://json-schema.org/draft-04/schema#")
                .put("id", "http://www.bluetooth.com/specifications/assigned-numbers/mesh-profile/cdb-schema.json#")
                .put("version", "1.0.0")
                .put("meshUUID", house.optString("bleMeshUuid"))
                .put("meshName", "house " + houseId)
                .put("timestamp", now)
                .put("partial", false)
                .put("provisioners", provisioners)
                .put("netKeys", new JSONArray().put(netKey))
                .put("appKeys", new JSONArray().put(appKey))
                .put("nodes", new JSONArray().put(ownNode))
                .put("groups", new JSONArray())
                .put("scenes", new JSONArray())
                .put("ivIndex", String.format(Locale.ROOT, "%08X", ivIndex));
    }

    private static JSONObject provisioner(String uuid, int address) throws JSONException {
        int low = (address - 1) / PROVISIONER_RANGE * PROVISIONER_RANGE + 1;
        return new JSONObject()
                .put("provisionerName", "Provisioner " + uuid)
                .put("UUID", uuid)
                .put("allocatedUnicastRange", new JSONArray().put(new JSONObject()
                        .put("lowAddress", String.format(Locale.ROOT, "%04X", low))
                        .put("highAddress", String.format(Locale.ROOT, "%04X", low + PROVISIONER_RANGE - 2))))
                .put("allocatedGroupRange", new JSONArray().put(new JSONObject()
                        .put("lowAddress", "C000").put("highAddress", "FEFF")))
                .put("allocatedSceneRange", new JSONArray().put(new JSONObject()
                        .put("firstScene", "0001").put("lastScene", "FFFF")));
    }

    /** Ends a query: answers its keys, then runs the query asked for meanwhile. */
    private void finish(List<String> keys, String error) {
        if (error != null) {
            Timber.tag(TAG).w("queryMeshConfig fail:" + error);
        }
        for (String key : keys) {
            reply(key, error == null ? BaseResp.generatorSuccessResp(getVersion()).toString()
                    : BaseResp.generatorFailResp(-1, error).toString());
        }
        boolean again;
        boolean againForce;
        List<String> againKeys;
        synchronized (this) {
            isUpdateing = false;
            again = queryAgain;
            againForce = queryAgainForce;
            againKeys = new ArrayList<>(waitingKeys);
            queryAgain = false;
            queryAgainForce = false;
            waitingKeys.clear();
        }
        if (again) {
            query(againForce, againKeys);
        }
    }

    private void reloadIfCurrent(String houseId) {
        if (houseId.equals(SharedPreferenceHelper.getHouseId(context))) {
            SIGMesh.getInstance().reloadMeshConfig();
        }
    }

    private void uploadIfNeeded() {
        if (isUpdateing || isUploading || flagAddGroup || isFlagAddGroupByHand || flagNetConfingAdddevices
                || !SharedPreferenceHelper.isNeedUpload(context)) {
            return;
        }
        String houseId = SharedPreferenceHelper.getHouseId(context);
        if (!TextUtils.isEmpty(houseId)) {
            upload(houseId, null);
        }
    }

    // ---- helpers ----

    private void reply(String callbackKey, String json) {
        if (!TextUtils.isEmpty(callbackKey)) {
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, json));
        }
    }

    private File meshFile(String houseId) {
        String dir = ConfigUtil.getConfigPath(context, houseId);
        return TextUtils.isEmpty(dir) ? null : new File(dir, MESH_JSON);
    }

    private static String httpServer() {
        return SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
    }

    private static String meshDataUrl(String houseId) {
        return httpServer() + "/v15/houses/" + houseId + "/mesh-data";
    }

    /** A mac without colons, upper case. */
    private static String normalizeMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").trim().toUpperCase(Locale.ROOT);
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Writes to a temporary file first, so a reader never sees half a mesh.json. */
    private static void writeText(File file, String text) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
