// Stand-in for the cloud API behind the BLE mesh layer (pref httpServer; fendevex.datamgr: LdsHouseApi,
// MeshDataManager, LDSDeviceApi, LDSGroupApi), on 127.0.0.1 at a free port. It keeps houses with their
// mesh network (bleMeshAppKey/NetKey/IvIndex/Uuid, bleMeshProvisioners [{UUID, unicastAddress}]), each
// house's mesh.json with its version, the devices of each house and the members of each group, and
// answers from that state:
//   POST /v21/houses/{id}              (form: token)  -> the house {id, bleMeshAppKey, bleMeshNetKey,
//                                                        bleMeshIvIndex, bleMeshUuid, bleMeshProvisioners}
//   PUT  /v15/houses/{id}              {bleMeshIvIndex?, bleMeshProvisioners? (JSON array or its text)}
//                                      -> stores them (provisioners merged by UUID), answers the house
//   GET  /v15/houses/{id}/mesh-data    -> {houseId, dataVersion, url} (0 and "" while it has none)
//   GET  /v15/houses/{id}/mesh-data/file -> the mesh.json text (404 while none)
//   PUT  /v15/houses/{id}/mesh-data    {dataVersion, data: mesh.json text} -> stores it as the next
//                                      version, answers {houseId, dataVersion, url}; the nodes' macAddress
//                                      entries become the house's devices (nodes gone: devices removed)
//   GET  /v15/houses/{id}/devices      -> [{id, mac}]
//   PUT  /v15/groups/{groupId}         {houseId, action, operate: add|remove, result: [{mac, code}],
//                                      localGroupMacs?} -> members with code 200/201 join (add) or with
//                                      code 200 leave (remove); answers {groupId, houseId, devices, localGroupMacs}
//   POST /v2/geolocations/{id}/trigger {houseId, longitude, latitude, status} -> recorded (geofence
//                                      enter 1 / exit 0, GeoTriggerApi), answers {code: 200}
// A house named in a request that does not exist yet is created with new random keys.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeshCloudServer extends StandInServer {

    /** One house: its mesh network, its mesh.json and its devices. */
    private static class House {
        final String id;
        String appKey;
        String netKey;
        String ivIndex;
        String uuid;
        final JSONArray provisioners = new JSONArray();
        String meshJson;
        int dataVersion;
        /** mac (no colons, upper case) to device id. */
        final Map<String, String> devices = new LinkedHashMap<>();
        /** Devices that came from the last mesh.json. */
        final Set<String> meshMacs = new LinkedHashSet<>();

        House(String id) {
            this.id = id;
        }
    }

    /** One group: its house and member macs. */
    private static class Group {
        String houseId = "";
        final Set<String> devices = new LinkedHashSet<>();
        final Set<String> localGroupMacs = new LinkedHashSet<>();
    }

    private static final Pattern HOUSE = Pattern.compile("^/v(15|21)/houses/([^/]+)(/mesh-data(/file)?|/devices)?$");
    private static final Pattern GROUP = Pattern.compile("^/v15/groups/([^/]+)$");
    private static final Pattern TRIGGER = Pattern.compile("^/v2/geolocations/([^/]+)/trigger$");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, House> houses = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> triggers = new ArrayList<>();

    private MeshCloudServer() throws IOException {
        server.createContext("/", this::handle);
    }

    public static MeshCloudServer start() throws IOException {
        MeshCloudServer standIn = new MeshCloudServer();
        standIn.server.start();
        return standIn;
    }

    // ---- state, for tests ----

    /** Makes sure the house exists (new random keys when it does not). */
    public synchronized MeshCloudServer house(String houseId) {
        house0(houseId);
        return this;
    }

    /** Creates or resets the house's mesh network; null keys leave the house without them. */
    public synchronized MeshCloudServer house(String houseId, String appKey, String netKey, int ivIndex, String uuid) {
        House house = house0(houseId);
        house.appKey = appKey;
        house.netKey = netKey;
        house.ivIndex = String.valueOf(ivIndex);
        house.uuid = uuid;
        return this;
    }

    /** The house as POST /v21/houses/{id} answers it. */
    public synchronized JSONObject houseInfo(String houseId) {
        return houseJson(house0(houseId));
    }

    /** The stored mesh.json, or null. */
    public synchronized String meshJson(String houseId) {
        return house0(houseId).meshJson;
    }

    public synchronized int dataVersion(String houseId) {
        return house0(houseId).dataVersion;
    }

    /** Stores a mesh.json as the next version, as another phone's upload would. */
    public synchronized MeshCloudServer putMeshJson(String houseId, String meshJson) throws JSONException {
        storeMeshJson(house0(houseId), meshJson);
        return this;
    }

    public synchronized MeshCloudServer addDevice(String houseId, String deviceId, String mac) {
        house0(houseId).devices.put(normalizeMac(mac), deviceId);
        return this;
    }

    /** Removes a device from the house, as unbinding it on another phone would. */
    public synchronized MeshCloudServer removeDevice(String houseId, String mac) {
        House house = house0(houseId);
        house.devices.remove(normalizeMac(mac));
        house.meshMacs.remove(normalizeMac(mac));
        return this;
    }

    /** The house's device macs (no colons, upper case). */
    public synchronized List<String> deviceMacs(String houseId) {
        return new ArrayList<>(house0(houseId).devices.keySet());
    }

    /** The group's member macs (no colons, upper case); empty for an unknown group. */
    public synchronized List<String> groupMembers(int groupId) {
        Group group = groups.get(String.valueOf(groupId));
        return group == null ? new ArrayList<>() : new ArrayList<>(group.devices);
    }

    /** Each request received, "METHOD path", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Each geofence trigger received: its body with the fence's id as "geofenceId", oldest first. */
    public synchronized List<JSONObject> triggers() {
        return new ArrayList<>(triggers);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = readText(exchange);
        requests.add(method + " " + path);
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                Matcher house = HOUSE.matcher(path);
                Matcher group = GROUP.matcher(path);
                Matcher trigger = TRIGGER.matcher(path);
                if (house.matches()) {
                    answer = house(method, house.group(1), house.group(2),
                            house.group(3) == null ? "" : house.group(3), body);
                } else if (group.matches() && method.equals("PUT")) {
                    answer = editGroup(group.group(1), new JSONObject(body)).toString();
                } else if (trigger.matches() && method.equals("POST")) {
                    triggers.add(new JSONObject(body).put("geofenceId", trigger.group(1)));
                    answer = "{\"code\":200}";
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                status = 404;
                answer = "{\"code\":404,\"desc\":\"not found\"}";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"code\":400,\"desc\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        send(exchange, status, answer);
    }

    /** Answers a house path, or null when method and path do not match one. */
    private String house(String method, String version, String houseId, String sub, String body) throws JSONException {
        House house = house0(houseId);
        String route = method + " " + version + " " + sub;
        switch (route) {
            case "POST 21 ":
                return houseJson(house).toString();
            case "PUT 15 ":
                updateHouse(house, new JSONObject(body.isEmpty() ? "{}" : body));
                return houseJson(house).toString();
            case "GET 15 /mesh-data":
                return meshDataJson(house).toString();
            case "PUT 15 /mesh-data":
                storeMeshJson(house, new JSONObject(body).getString("data"));
                return meshDataJson(house).toString();
            case "GET 15 /mesh-data/file":
                return house.meshJson;
            case "GET 15 /devices": {
                JSONArray devices = new JSONArray();
                for (Map.Entry<String, String> device : house.devices.entrySet()) {
                    devices.put(new JSONObject().put("id", device.getValue()).put("mac", device.getKey()));
                }
                return devices.toString();
            }
            default:
                return null;
        }
    }

    private House house0(String houseId) {
        House house = houses.get(houseId);
        if (house == null) {
            house = new House(houseId);
            house.appKey = randomHex(16);
            house.netKey = randomHex(16);
            house.ivIndex = "0";
            house.uuid = randomHex(16);
            houses.put(houseId, house);
        }
        return house;
    }

    private JSONObject houseJson(House house) {
        try {
            return new JSONObject()
                    .put("id", house.id)
                    .put("bleMeshAppKey", house.appKey == null ? "" : house.appKey)
                    .put("bleMeshNetKey", house.netKey == null ? "" : house.netKey)
                    .put("bleMeshIvIndex", house.ivIndex == null ? "0" : house.ivIndex)
                    .put("bleMeshUuid", house.uuid == null ? "" : house.uuid)
                    .put("bleMeshProvisioners", new JSONArray(house.provisioners.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void updateHouse(House house, JSONObject update) throws JSONException {
        if (update.has("bleMeshIvIndex")) {
            house.ivIndex = update.getString("bleMeshIvIndex");
        }
        Object value = update.opt("bleMeshProvisioners");
        JSONArray provisioners = value instanceof JSONArray ? (JSONArray) value
                : value != null ? new JSONArray(value.toString()) : new JSONArray();
        for (int i = 0; i < provisioners.length(); i++) {
            JSONObject provisioner = provisioners.getJSONObject(i);
            String uuid = provisioner.optString("UUID");
            int k = 0;
            while (k < house.provisioners.length()
                    && !uuid.equals(house.provisioners.getJSONObject(k).optString("UUID"))) {
                k++;
            }
            house.provisioners.put(k, new JSONObject().put("UUID", uuid)
                    .put("unicastAddress", provisioner.optInt("unicastAddress")));
        }
    }

    private JSONObject meshDataJson(House house) throws JSONException {
        return new JSONObject()
                .put("houseId", house.id)
                .put("dataVersion", house.meshJson == null ? 0 : house.dataVersion)
                .put("url", house.meshJson == null ? "" : url() + "/v15/houses/" + house.id + "/mesh-data/file");
    }

    /** Stores the next version and makes the nodes' macs the house's mesh devices. */
    private void storeMeshJson(House house, String meshJson) throws JSONException {
        JSONArray nodes = new JSONObject(meshJson).optJSONArray("nodes");
        Set<String> macs = new LinkedHashSet<>();
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            String mac = normalizeMac(nodes.getJSONObject(i).optString("macAddress"));
            if (!mac.isEmpty()) {
                macs.add(mac);
            }
        }
        for (String gone : house.meshMacs) {
            if (!macs.contains(gone)) {
                house.devices.remove(gone);
            }
        }
        for (String mac : macs) {
            if (!house.devices.containsKey(mac)) {
                house.devices.put(mac, "mesh-" + mac);
            }
        }
        house.meshMacs.clear();
        house.meshMacs.addAll(macs);
        house.meshJson = meshJson;
        house.dataVersion++;
    }

    private JSONObject editGroup(String groupId, JSONObject edit) throws JSONException {
        Group group = groups.get(groupId);
        if (group == null) {
            group = new Group();
            groups.put(groupId, group);
        }
        group.houseId = edit.optString("houseId", group.houseId);
        boolean add = "add".equals(edit.optString("operate"));
        JSONArray result = edit.optJSONArray("result");
        for (int i = 0; result != null && i < result.length(); i++) {
            JSONObject member = result.getJSONObject(i);
            String mac = normalizeMac(member.optString("mac"));
            int code = member.optInt("code");
            if (add && (code == 200 || code == 201)) {
                group.devices.add(mac);
            } else if (!add && code == 200) {
                group.devices.remove(mac);
                group.localGroupMacs.remove(mac);
            }
        }
        JSONArray local = edit.optJSONArray("localGroupMacs");
        for (int i = 0; local != null && i < local.length(); i++) {
            group.localGroupMacs.add(normalizeMac(local.getString(i)));
        }
        return new JSONObject()
                .put("groupId", groupId)
                .put("houseId", group.houseId)
                .put("devices", new JSONArray(group.devices))
                .put("localGroupMacs", new JSONArray(group.localGroupMacs));
    }

    // ---- helpers ----

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return hex.toString();
    }

    private static String normalizeMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").trim().toUpperCase(Locale.ROOT);
    }
}
