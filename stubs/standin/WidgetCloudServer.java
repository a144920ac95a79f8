// Stand-in for the cloud API behind the home-screen widgets (pref httpServer; com.garnorex.widget.http:
// DeviceApi, RoomApi, SceneApi, SecurityApi), on 127.0.0.1 at a free port. It keeps houses with their
// rooms, devices (name, room, picture, online status, OnOff), scenes and security arm mode, and answers
// from that state:
//   GET  /v34/houses/{id}/rooms          -> [{id, name, groupId, sort}]
//   GET  /v15/widget/get-widget-devices  (houseId) -> [{deviceId, name, roomName, picture,
//                                           attr: {onlineStatus, OnOff, updateTime}}]
//   GET  /v15/scenes                      (houseId) -> [{id, name, icon}]
//   POST /widget/get-widget-attr          (form: houseId) -> {ack: {code: 200}, payload: {security}}
//   POST /widget/control/v1               {command, payload} -> {ack: {code}}: 200 when done, 404 for an
//                                         unknown device, scene or house, 400 for an unknown command:
//        action.device.setDevAttrReq      {devId, attr: {OnOff}}   sets the device's OnOff
//        action.scene.excSceneReq         {sceneId}                counts a run of the scene
//        action.security.setArmModeReq    {armMode, homeId}        sets the house's arm mode
//   POST /widget/v1.0/execute             {actionType, deviceId?, groupId?} -> {code}: a light action on a
//                                         device or on the devices of the room with that groupId
//                                         (1 on, 2 off, 3 toggle; others are kept as the last action)
//   GET  /pictures/{deviceId}.png         the device's picture (the URL pictures() gives it): a plain grey square
// failing(true) answers every request with HTTP 500.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidgetCloudServer extends StandInServer {

    /** One device of a house. */
    public static class Device {
        public final String id;
        public String name;
        public String roomId;
        public String picture = "";
        public boolean online = true;
        public int onOff;
        /** the last light action run on it (execute), 0 for none */
        public int lastAction;

        Device(String id) {
            this.id = id;
        }
    }

    private static class House {
        final Map<String, JSONObject> rooms = new LinkedHashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<Integer, JSONObject> scenes = new LinkedHashMap<>();
        String security = "off";
    }

    private static final Pattern ROOMS = Pattern.compile("^/v34/houses/([^/]+)/rooms$");

    private final Map<String, House> houses = new HashMap<>();
    private final Map<Integer, Integer> sceneRuns = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean failing;

    private WidgetCloudServer() throws IOException {
        server.createContext("/", this::handle);
    }

    public static WidgetCloudServer start() throws IOException {
        WidgetCloudServer standIn = new WidgetCloudServer();
        standIn.server.start();
        return standIn;
    }

    // ---- state, for tests and the start ----

    public synchronized WidgetCloudServer room(String houseId, String roomId, String name, String groupId) throws Exception {
        house(houseId).rooms.put(roomId, new JSONObject().put("id", roomId).put("name", name).put("groupId", groupId)
                .put("sort", house(houseId).rooms.size()));
        return this;
    }

    public synchronized WidgetCloudServer device(String houseId, String deviceId, String name, String roomId, int onOff) {
        Device device = new Device(deviceId);
        device.name = name;
        device.roomId = roomId;
        device.onOff = onOff;
        house(houseId).devices.put(deviceId, device);
        return this;
    }

    public synchronized WidgetCloudServer scene(String houseId, int sceneId, String name, String icon) throws Exception {
        house(houseId).scenes.put(sceneId, new JSONObject().put("id", sceneId).put("name", name).put("icon", icon));
        return this;
    }

    public synchronized void removeDevice(String houseId, String deviceId) {
        house(houseId).devices.remove(deviceId);
    }

    public synchronized void removeScene(String houseId, int sceneId) {
        house(houseId).scenes.remove(sceneId);
    }

    public synchronized Device device(String houseId, String deviceId) {
        return house(houseId).devices.get(deviceId);
    }

    /** Gives each device a picture URL that this server serves. */
    public synchronized WidgetCloudServer pictures() {
        for (House house : houses.values()) {
            for (Device device : house.devices.values()) {
                device.picture = url() + "/pictures/" + device.id + ".png";
            }
        }
        return this;
    }

    public synchronized WidgetCloudServer security(String houseId, String mode) {
        house(houseId).security = mode;
        return this;
    }

    public synchronized String security(String houseId) {
        return house(houseId).security;
    }

    public synchronized int sceneRuns(int sceneId) {
        return sceneRuns.getOrDefault(sceneId, 0);
    }

    /** Every request as "METHOD path body". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** While set, every request fails with HTTP 500. */
    public void failing(boolean failing) {
        this.failing = failing;
    }

    private House house(String id) {
        return houses.computeIfAbsent(id, k -> new House());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = readText(exchange);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            if (failing) {
                json(exchange, 500, "{\"msg\":\"server error\"}");
                return;
            }
            if (path.startsWith("/pictures/")) {
                send(exchange, 200, "image/png", picture());
                return;
            }
            Map<String, String> query = formFields(exchange.getRequestURI().getRawQuery());
            String answer;
            synchronized (this) {
                Matcher rooms = ROOMS.matcher(path);
                if (rooms.matches()) {
                    answer = new JSONArray(house(rooms.group(1)).rooms.values()).toString();
                } else if (path.equals("/v15/widget/get-widget-devices")) {
                    answer = devices(house(query.getOrDefault("houseId", ""))).toString();
                } else if (path.equals("/v15/scenes")) {
                    answer = new JSONArray(house(query.getOrDefault("houseId", "")).scenes.values()).toString();
                } else if (path.equals("/widget/get-widget-attr")) {
                    House house = house(formFields(body).getOrDefault("houseId", ""));
                    answer = ack(200).put("payload", new JSONObject().put("security", house.security)).toString();
                } else if (path.equals("/widget/control/v1")) {
                    answer = control(new JSONObject(body)).toString();
                } else if (path.equals("/widget/v1.0/execute")) {
                    answer = execute(new JSONObject(body)).toString();
                } else {
                    json(exchange, 404, "{\"msg\":\"not found\"}");
                    return;
                }
            }
            json(exchange, 200, answer);
        } catch (Exception e) {
            json(exchange, 400, JSONObject.quote(String.valueOf(e)));
        }
    }

    private JSONArray devices(House house) throws Exception {
        JSONArray array = new JSONArray();
        for (Device device : house.devices.values()) {
            JSONObject room = house.rooms.get(device.roomId);
            array.put(new JSONObject().put("deviceId", device.id).put("name", device.name)
                    .put("roomName", room == null ? "" : room.optString("name")).put("picture", device.picture)
                    .put("attr", new JSONObject().put("onlineStatus", device.online ? "connected" : "disconnected")
                            .put("OnOff", String.valueOf(device.onOff)).put("updateTime", "12:00")));
        }
        return array;
    }

    private JSONObject control(JSONObject request) throws Exception {
        JSONObject payload = request.optJSONObject("payload");
        switch (request.optString("command")) {
            case "action.device.setDevAttrReq":
                for (House house : houses.values()) {
                    Device device = house.devices.get(payload.optString("devId"));
                    if (device != null) {
                        device.onOff = payload.getJSONObject("attr").optInt("OnOff");
                        return ack(200);
                    }
                }
                return ack(404);
            case "action.scene.excSceneReq":
                int sceneId = payload.optInt("sceneId");
                for (House house : houses.values()) {
                    if (house.scenes.containsKey(sceneId)) {
                        sceneRuns.merge(sceneId, 1, Integer::sum);
                        return ack(200);
                    }
                }
                return ack(404);
            case "action.security.setArmModeReq":
                House house = houses.get(payload.optString("homeId"));
                if (house == null) {
                    return ack(404);
                }
                house.security = payload.optString("armMode");
                return ack(200);
            default:
                return ack(400);
        }
    }

    private JSONObject execute(JSONObject request) throws Exception {
        int action = request.optInt("actionType");
        String deviceId = request.optString("deviceId");
        String groupId = request.optString("groupId");
        int done = 0;
        for (House house : houses.values()) {
            for (Device device : house.devices.values()) {
                JSONObject room = house.rooms.get(device.roomId);
                boolean inGroup = !groupId.isEmpty() && room != null && groupId.equals(room.optString("groupId"));
                if (device.id.equals(deviceId) || inGroup) {
                    device.lastAction = action;
                    device.onOff = action == 1 ? 1 : action == 2 ? 0 : action == 3 ? 1 - device.onOff : device.onOff;
                    done++;
                }
            }
        }
        return new JSONObject().put("code", done > 0 ? 200 : 404);
    }

    private static JSONObject ack(int code) throws Exception {
        return new JSONObject().put("ack", new JSONObject().put("code", code));
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
