/*
 * Holds one mesh network's keys, unicast range, devices, groups and scenes, built by fromJson from
 * a mesh.json text and turned back into that text by toJson. fromJson keeps the whole parsed
 * object and every node it does not model as a device, and toJson starts from a copy of that
 * object, so top-level keys it does not overwrite come out unchanged. Between the two calls,
 * callers pick new addresses with the allocate methods, which scan the current lists for the
 * lowest free value. Nodes, groups and scenes sit in copy-on-write lists, so iterating them does
 * not throw while other code changes them.
 */
package fendevex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mesh network of the current house, read from and written back to its mesh.json (Mesh
 * Configuration Database form: meshUUID, netKeys, appKeys, provisioners with allocated ranges,
 * nodes, groups, scenes; addresses as 4 hex digits, ivIndex as 8). Nodes carry the app's
 * "macAddress" (no colons), "protocolVersion" and "meshDeviceId"; groups their "groupId" and
 * "groupType"; scenes their "sceneId". Fields the mesh layer does not use are kept as they were.
 */
public class MeshInfo {

    /**
     * Inclusive bounds of group addresses; allocateGroupAddress starts one above the low bound, so
     * 0xC000 itself is never handed out.
     */
    public static final int GROUP_ADDRESS_LOW = 0xC000;
    public static final int GROUP_ADDRESS_HIGH = 0xFEFF;

    /**
     * Stays empty unless fromJson finds a "meshUUID" key, since optString gives "" when it is
     * absent.
     */
    public String meshUUID = "";
    /** this phone's provisioner */
    public String provisionerUUID = "";
    /** this phone's unicast address */
    public int localAddress;
    /**
     * Read as a JSON number or as hex text through parseNumber, then written back by toJson as 8
     * upper-case hex digits.
     */
    public int ivIndex;
    /**
     * Written back by toJson as a plain JSON number, not as hex.
     */
    public int sequenceNumber;
    /**
     * Kept in file order; the first entry is the default that getDefaultNetKeyHex returns.
     */
    public List<MeshNetKey> meshNetKeyList = new ArrayList<>();
    public List<MeshAppKey> meshAppKeyList = new ArrayList<>();
    /** the devices (provisioner nodes are not among them) */
    public List<NodeInfo> nodes = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt into the "groups" array on each toJson, with the decimal groupId as the group's
     * name.
     */
    public List<GroupInfo> groups = new CopyOnWriteArrayList<>();
    /**
     * Each scene's address is its scene number, which allocateSceneNumber checks for collisions.
     */
    public List<Scene> scenes = new CopyOnWriteArrayList<>();
    /** this provisioner's unicast range */
    public int unicastLow = 0x0002;
    /**
     * Inclusive upper bound; a block whose last element would pass it is refused with -1.
     */
    public int unicastHigh = 0x7FFF;

    /** the mesh.json read, for the fields kept as they were */
    private JSONObject source = new JSONObject();
    /** nodes kept as they were: provisioners and nodes without a mac */
    private final List<JSONObject> otherNodes = new ArrayList<>();

    /**
     * Index and key text as read from one "netKeys" entry.
     */
    public static class MeshNetKey {
        public int index;
        public String key;
    }

    public static class MeshAppKey {
        public int index;
        public String key;
    }

    /**
     * nodeToJson binds all six models of a device, and its appKeys entry, to this index; 0 when no
     * app key was read.
     */
    public int getDefaultAppKeyIndex() {
        return meshAppKeyList.isEmpty() ? 0 : meshAppKeyList.get(0).index;
    }

    /**
     * Empty text when the file had no app key.
     */
    public String getDefaultAppKeyHex() {
        return meshAppKeyList.isEmpty() ? "" : meshAppKeyList.get(0).key;
    }

    public String getDefaultNetKeyHex() {
        return meshNetKeyList.isEmpty() ? "" : meshNetKeyList.get(0).key;
    }

    /** The next free unicast address of this provisioner's range for elementCount elements; -1 when full. */
    public int allocateUnicastAddress(int elementCount) {
        // The candidate block [next, next+elementCount) jumps past any node range [meshAddress,
        // meshAddress+elementCnt) it overlaps, and past localAddress. The outer loop repeats until
        // a full pass moves nothing, since a jump can land on a node already checked. Example: low
        // 2, localAddress 1, nodes at 2 (2 elements) and 4 (1), request 2: next goes 2 → 4 → 5,
        // the second pass moves nothing, and 5 is returned if 6 ≤ unicastHigh.
        int next = unicastLow;
        boolean moved = true;
        while (moved) {
            moved = false;
            for (NodeInfo node : nodes) {
                if (next < node.meshAddress + node.elementCnt && node.meshAddress < next + elementCount) {
                    next = node.meshAddress + node.elementCnt;
                    moved = true;
                }
            }
            // The phone's own address is not among nodes, so it is checked here to keep it out of
            // the block.
            if (next <= localAddress && localAddress < next + elementCount) {
                next = localAddress + 1;
                moved = true;
            }
        }
        // Only the upper end is checked: the block's last address, next + elementCount - 1, must
        // lie within the range.
        return next + elementCount - 1 <= unicastHigh ? next : -1;
    }

    /** The lowest free group address above 0xC000; -1 when all are used. */
    public int allocateGroupAddress() {
        // For each candidate, every group is compared; e.g. with groups at 0xC001 and 0xC003 the
        // result is 0xC002.
        for (int address = GROUP_ADDRESS_LOW + 1; address <= GROUP_ADDRESS_HIGH; address++) {
            boolean used = false;
            for (GroupInfo group : groups) {
                if (group.address == address) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return address;
            }
        }
        return -1;
    }

    /** The lowest free scene number; -1 when all are used. */
    public int allocateSceneNumber() {
        // Numbering starts at 1, so 0 is never allocated; each scene's address comes from its hex
        // "number" in the file.
        for (int number = 1; number <= 0xFFFF; number++) {
            boolean used = false;
            for (Scene scene : scenes) {
                if (scene.address == number) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return number;
            }
        }
        return -1;
    }

    /** Reads a mesh.json; provisionerUUID picks this phone's provisioner among its provisioners. */
    public static MeshInfo fromJson(String text, String provisionerUUID) throws JSONException {
        MeshInfo info = new MeshInfo();
        JSONObject json = new JSONObject(text);
        info.source = json;
        info.meshUUID = json.optString("meshUUID");
        info.provisionerUUID = provisionerUUID;
        info.ivIndex = (int) parseNumber(json.opt("ivIndex"));
        info.sequenceNumber = (int) parseNumber(json.opt("sequenceNumber"));
        JSONArray netKeys = json.optJSONArray("netKeys");
        // An entry without "index" gets 0 and one without "key" gets "", because of the opt
        // getters.
        for (int i = 0; netKeys != null && i < netKeys.length(); i++) {
            MeshNetKey key = new MeshNetKey();
            key.index = netKeys.getJSONObject(i).optInt("index");
            key.key = netKeys.getJSONObject(i).optString("key");
            info.meshNetKeyList.add(key);
        }
        JSONArray appKeys = json.optJSONArray("appKeys");
        for (int i = 0; appKeys != null && i < appKeys.length(); i++) {
            MeshAppKey key = new MeshAppKey();
            key.index = appKeys.getJSONObject(i).optInt("index");
            key.key = appKeys.getJSONObject(i).optString("key");
            info.meshAppKeyList.add(key);
        }
        // Every provisioner UUID is collected so their nodes can be told apart from devices
        // further down.
        List<String> provisioners = new ArrayList<>();
        JSONArray provisionerArray = json.optJSONArray("provisioners");
        for (int i = 0; provisionerArray != null && i < provisionerArray.length(); i++) {
            JSONObject provisioner = provisionerArray.getJSONObject(i);
            provisioners.add(provisioner.optString("UUID"));
            // UUIDs match case-insensitively; only the first allocatedUnicastRange entry is read,
            // and bounds that fail to parse as hex keep their defaults.
            if (provisioner.optString("UUID").equalsIgnoreCase(provisionerUUID)) {
                JSONArray ranges = provisioner.optJSONArray("allocatedUnicastRange");
                JSONObject range = ranges == null ? null : ranges.optJSONObject(0);
                if (range != null) {
                    info.unicastLow = hex(range.optString("lowAddress"), info.unicastLow);
                    info.unicastHigh = hex(range.optString("highAddress"), info.unicastHigh);
                }
            }
        }
        JSONArray nodes = json.optJSONArray("nodes");
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String uuid = node.optString("UUID");
            // The node with this phone's UUID supplies localAddress; an unparsable address leaves
            // 0, handled just below.
            if (uuid.equalsIgnoreCase(provisionerUUID)) {
                info.localAddress = hex(node.optString("unicastAddress"), 0);
            }
            // Colons are dropped and letters raised, e.g. "aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF". Nodes with no mac or a provisioner UUID go to otherNodes and are
            // written back untouched.
            String mac = node.optString("macAddress").replace(":", "").toUpperCase(Locale.ROOT);
            if (mac.isEmpty() || containsIgnoreCase(provisioners, uuid)) {
                info.otherNodes.add(node);
                continue;
            }
            info.nodes.add(nodeFromJson(node, mac));
        }
        // Without an address for this phone, 0x0001 is used when the range starts at 0x0002, else
        // the range's low address.
        if (info.localAddress == 0) {
            info.localAddress = info.unicastLow == 0x0002 ? 0x0001 : info.unicastLow;
        }
        // Keeps allocation from starting on the phone's own address; e.g. a range starting at
        // 0x0100 with no own node gives localAddress 0x0100 and unicastLow 0x0101.
        if (info.unicastLow == info.localAddress) {
            info.unicastLow++;
        }
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            int address = hex(group.optString("address"), 0);
            // Text written by toJson carries "groupId"; otherwise the group name is read as a
            // decimal number, and a non-numeric name gives 0.
            int groupId = group.has("groupId") ? group.optInt("groupId") : decimal(group.optString("name"));
            info.groups.add(new GroupInfo(groupId, address, group.optString("groupType", "normal")));
        }
        JSONArray scenes = json.optJSONArray("scenes");
        for (int i = 0; scenes != null && i < scenes.length(); i++) {
            JSONObject sceneJson = scenes.getJSONObject(i);
            // The scene number is hex text; text that fails to parse gives 0.
            int number = hex(sceneJson.optString("number"), 0);
            int sceneId = sceneJson.has("sceneId") ? sceneJson.optInt("sceneId") : decimal(sceneJson.optString("name"));
            Scene scene = new Scene(sceneId, number);
            JSONArray addresses = sceneJson.optJSONArray("addresses");
            for (int k = 0; addresses != null && k < addresses.length(); k++) {
                scene.nodeAddresses.add(hex(addresses.optString(k), 0));
            }
            info.scenes.add(scene);
        }
        return info;
    }

    /**
     * elementCnt counts the node's elements, at least 1; subscriptions are taken only from the
     * 1000 model of the first element into subList.
     */
    private static NodeInfo nodeFromJson(JSONObject node, String mac) {
        NodeInfo info = new NodeInfo();
        info.macAddress = mac;
        info.meshAddress = hex(node.optString("unicastAddress"), 0);
        info.deviceUUID = node.optString("UUID");
        info.deviceKey = node.optString("deviceKey");
        info.protocolVersion = node.optInt("protocolVersion");
        info.meshDeviceId = node.optString("meshDeviceId");
        JSONArray elements = node.optJSONArray("elements");
        info.elementCnt = elements == null || elements.length() == 0 ? 1 : elements.length();
        JSONObject element = elements == null ? null : elements.optJSONObject(0);
        JSONArray models = element == null ? null : element.optJSONArray("models");
        for (int k = 0; models != null && k < models.length(); k++) {
            JSONObject model = models.optJSONObject(k);
            if (model != null && "1000".equals(model.optString("modelId"))) {
                JSONArray subscribe = model.optJSONArray("subscribe");
                for (int s = 0; subscribe != null && s < subscribe.length(); s++) {
                    info.subList.add(hex(subscribe.optString(s), 0));
                }
            }
        }
        return info;
    }

    /** The mesh.json text of this network. */
    public String toJson() throws JSONException {
        // Re-parsing source's text gives a separate object, so the puts below leave source itself
        // unchanged.
        JSONObject json = new JSONObject(source.toString());
        json.put("ivIndex", String.format(Locale.ROOT, "%08X", ivIndex));
        json.put("sequenceNumber", sequenceNumber);
        JSONArray nodeArray = new JSONArray();
        // Kept nodes come first, then each device node rebuilt from its NodeInfo by nodeToJson.
        for (JSONObject node : otherNodes) {
            nodeArray.put(node);
        }
        for (NodeInfo node : nodes) {
            nodeArray.put(nodeToJson(node));
        }
        json.put("nodes", nodeArray);
        JSONArray groupArray = new JSONArray();
        for (GroupInfo group : groups) {
            // parentAddress is always "0000", and groupType is written so fromJson reads it back.
            groupArray.put(new JSONObject()
                    .put("name", String.valueOf(group.groupId))
                    .put("address", hex4(group.address))
                    .put("parentAddress", "0000")
                    .put("groupId", group.groupId)
                    .put("groupType", group.groupType));
        }
        json.put("groups", groupArray);
        JSONArray sceneArray = new JSONArray();
        for (Scene scene : scenes) {
            JSONArray addresses = new JSONArray();
            for (int address : scene.nodeAddresses) {
                addresses.put(hex4(address));
            }
            sceneArray.put(new JSONObject()
                    .put("name", String.valueOf(scene.sceneId))
                    .put("number", hex4(scene.address))
                    .put("addresses", addresses)
                    .put("sceneId", scene.sceneId));
        }
        json.put("scenes", sceneArray);
        return json.toString();
    }

    /**
     * Element 0 gets the six models, each bound to the default app key index, with subList as
     * subscriptions only on 1000; the net key entry always uses index 0.
     */
    private JSONObject nodeToJson(NodeInfo node) throws JSONException {
        JSONArray subscribe = new JSONArray();
        for (int address : node.subList) {
            subscribe.put(hex4(address));
        }
        JSONArray models = new JSONArray();
        for (String modelId : new String[]{"1000", "1300", "1303", "1307", "1203", "1204"}) {
            JSONObject model = new JSONObject().put("modelId", modelId).put("bind", new JSONArray().put(getDefaultAppKeyIndex()));
            if ("1000".equals(modelId)) {
                model.put("subscribe", subscribe);
            }
            models.put(model);
        }
        JSONArray elements = new JSONArray().put(new JSONObject()
                .put("index", 0).put("location", "0000").put("models", models));
        // Elements after the first carry no models, so elementCnt survives a write and a later
        // read.
        for (int k = 1; k < node.elementCnt; k++) {
            elements.put(new JSONObject().put("index", k).put("location", "0000").put("models", new JSONArray()));
        }
        return new JSONObject()
                .put("UUID", node.deviceUUID)
                .put("unicastAddress", hex4(node.meshAddress))
                .put("deviceKey", node.deviceKey)
                .put("security", "secure")
                .put("netKeys", new JSONArray().put(new JSONObject().put("index", 0).put("updated", false)))
                .put("appKeys", new JSONArray().put(new JSONObject().put("index", getDefaultAppKeyIndex()).put("updated", false)))
                .put("configComplete", true)
                .put("name", node.macAddress)
                .put("macAddress", node.macAddress)
                .put("protocolVersion", node.protocolVersion)
                .put("meshDeviceId", node.meshDeviceId)
                .put("elements", elements)
                .put("excluded", false);
    }

    /**
     * Upper-case hex padded to 4 digits, e.g. 0xC001 gives "C001" and 2 gives "0002".
     */
    private static String hex4(int value) {
        return String.format(Locale.ROOT, "%04X", value);
    }

    /**
     * Null, empty or non-hex text all end in the catch and return the fallback.
     */
    private static int hex(String text, int fallback) {
        try {
            return Integer.parseInt(text, 16);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** A number written as a JSON number or as hex text; 0 for anything else. */
    private static long parseNumber(Object value) {
        // A JSON number is taken as it is; only text is read as hex, so "12" gives 18.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Base-10 parse for group and scene names; anything unparsable gives 0.
     */
    private static int decimal(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Case-insensitive membership test, used to spot provisioner UUIDs among the nodes.
     */
    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
