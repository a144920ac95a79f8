// Stand-in for the cloud's camera event recordings (the API at pref httpServer), on 127.0.0.1. It keeps
// the house's cameras and their events: GET /v15/devices (query houseId) answers [{id, name, type: "IPC"}];
// POST /api/ipc/playback/getRecentEventRecordingList ({deviceIds, total}) the newest `total` events of
// those cameras, newest first; POST /api/ipc/playback/getEventRecordingList ({deviceIds}) all their
// events, newest first; POST /api/ipc/playback/getEventRecording ({deviceId, eventUuid}) that event
// (404 when there is none); POST /api/ipc/playback/deleteEventRecording ({eventUuids}) removes those
// events. The cameras' cloud packages: POST /api/ipc/package/getExpireRemind ({deviceId}) answers
// {code, data: {packageId, subscribeStatus, expireTime, showExpire}} (showExpire 1 when the camera's package
// ends within 7 days), POST /api/ipc/package/getTrialPackage ({deviceId}) {code, data: {hasTrialPackage,
// code}}, POST /api/ipc/product/getRecommend ({modelId}) {skuList} of the products kept for that model,
// POST /api/ipc/package/renew ({deviceId, packageId}) renews that package for a year from its end ({code, data}; 404
// when the camera has no such package), POST /api/ipc/product/getBrands ({deviceId}) {code, data: [{code}]} the
// camera's brands, POST /api/ipc/product/getUpgradeInfo ({deviceId}) {code[, data: {open, title, context, partSplit}]},
// POST /api/ipc/product/getOpItems ({deviceId}) {code[, data: {capturing, hasSimCard}]} (capturing: AI protection bought).
// GET /pictures/ev{n}.png: an event's picture (a plain grey square); GET /videos/ev{n}.h264 (its videoUrl): its clip,
// the camera's. With `failing` set, these answer 500. Any other request is passed on to the
// cloud stand-in given to start (when one is), so both can share the one httpServer setting.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCloudServer extends StandInServer {

    private final List<JSONObject> cameras = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, JSONObject> packages = new HashMap<>();
    private final Map<String, String> trials = new HashMap<>();
    private final Map<String, JSONArray> products = new HashMap<>();
    private final Map<String, JSONArray> brands = new HashMap<>();
    private final Map<String, JSONObject> upgrades = new HashMap<>();
    private final Map<String, JSONObject> opItems = new HashMap<>();
    private final String other;
    public volatile boolean failing;

    private EventCloudServer(String other) throws IOException {
        this.other = other;
        server.createContext("/", this::handle);
    }

    /** other: base url of the cloud stand-in that answers every other request; may be null. */
    public static EventCloudServer start(String other) throws IOException {
        EventCloudServer standIn = new EventCloudServer(other);
        standIn.server.start();
        return standIn;
    }

    public synchronized void addCamera(String id, String name) throws Exception {
        cameras.add(new JSONObject().put("id", id).put("name", name).put("type", "IPC"));
    }

    /** The camera's cloud package: its id, when it ends, subscribeStatus (0 renews itself, -1 bought once). */
    public synchronized void addPackage(String deviceId, String packageId, long expireTime, int subscribeStatus) throws Exception {
        packages.put(deviceId, new JSONObject().put("packageId", packageId).put("expireTime", expireTime).put("subscribeStatus", subscribeStatus));
    }

    /** A trial package the camera's owner can redeem with the code. */
    public synchronized void addTrial(String deviceId, String code) {
        trials.put(deviceId, code);
    }

    /** A product recommended for the camera model. */
    public synchronized void addProduct(String modelId, JSONObject sku) {
        products.computeIfAbsent(modelId, k -> new JSONArray()).put(sku);
    }

    /** A brand of the camera (the live view's join-group tip is for one brand's users). */
    public synchronized void addBrand(String deviceId, String code) throws Exception {
        brands.computeIfAbsent(deviceId, k -> new JSONArray()).put(new JSONObject().put("code", code));
    }

    /** The upgrade the live view offers for the camera: {open, title, context, partSplit}. */
    public synchronized void setUpgradeInfo(String deviceId, JSONObject info) {
        upgrades.put(deviceId, info);
    }

    /** The camera's operation items for its owner: whether AI protection is bought, whether it has a SIM card. */
    public synchronized void setOpItems(String deviceId, boolean capturing, boolean hasSimCard) throws Exception {
        opItems.put(deviceId, new JSONObject().put("capturing", capturing).put("hasSimCard", hasSimCard));
    }

    private synchronized JSONObject renew(JSONObject request) throws Exception {
        JSONObject data = packages.get(request.optString("deviceId"));
        if (data == null || !data.getString("packageId").equals(request.optString("packageId"))) {
            return null;
        }
        data.put("expireTime", Math.max(data.getLong("expireTime"), System.currentTimeMillis()) + 365 * 86400000L);
        return new JSONObject().put("code", 200).put("data", new JSONObject(data.toString()));
    }

    private synchronized JSONObject expireRemind(String deviceId) throws Exception {
        JSONObject data = packages.get(deviceId);
        if (data == null) {
            return new JSONObject().put("code", 200).put("data", new JSONObject().put("showExpire", 0));
        }
        boolean ending = data.getLong("expireTime") - System.currentTimeMillis() < 7 * 86400000L;
        return new JSONObject().put("code", 200).put("data", new JSONObject(data.toString()).put("showExpire", ending ? 1 : 0));
    }

    private synchronized JSONObject trial(String deviceId) throws Exception {
        String code = trials.get(deviceId);
        return new JSONObject().put("code", 200).put("data", new JSONObject().put("hasTrialPackage", code != null).put("code", code));
    }

    private synchronized JSONObject recommend(String modelId) throws Exception {
        return new JSONObject().put("skuList", products.getOrDefault(modelId, new JSONArray()));
    }

    /** A camera's event: it gets the camera's name, a uuid and the descriptions and codes given. */
    public synchronized JSONObject addEvent(String deviceId, long eventTime, String desc, String code) throws Exception {
        String name = "";
        for (JSONObject camera : cameras) {
            if (camera.getString("id").equals(deviceId)) {
                name = camera.getString("name");
            }
        }
        JSONObject event = new JSONObject().put("deviceId", deviceId).put("deviceName", name)
                .put("eventUuid", "ev" + (events.size() + 1)).put("eventTime", eventTime)
                .put("picUrl", url() + "/pictures/ev" + (events.size() + 1) + ".png").put("hasVideo", 1)
                .put("videoUrl", url() + "/videos/ev" + (events.size() + 1) + ".h264")
                .put("eventDescList", new JSONArray().put(desc)).put("eventCodeList", new JSONArray().put(code));
        events.add(event);
        return event;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            boolean ours = path.equals("/v15/devices") || path.startsWith("/api/ipc/playback/") || path.startsWith("/api/ipc/package/")
                    || path.startsWith("/api/ipc/product/");
            if (ours && failing) {
                send(exchange, 500, "{\"code\":500}");
            } else if (path.equals("/v15/devices")) {
                send(exchange, 200, cameras().toString());
            } else if (path.equals("/api/ipc/playback/getRecentEventRecordingList")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, events(request.getJSONArray("deviceIds"), request.optInt("total", Integer.MAX_VALUE)).toString());
            } else if (path.equals("/api/ipc/playback/getEventRecordingList")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                send(exchange, 200, events(request.getJSONArray("deviceIds"), Integer.MAX_VALUE).toString());
            } else if (path.equals("/api/ipc/playback/getEventRecording")) {
                JSONObject event = event(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                send(exchange, event == null ? 404 : 200, event == null ? "{\"code\":404}" : event.toString());
            } else if (path.equals("/api/ipc/playback/deleteEventRecording")) {
                delete(new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("eventUuids"));
                send(exchange, 200, "{\"code\":200}");
            } else if (path.equals("/api/ipc/package/getExpireRemind")) {
                send(exchange, 200, expireRemind(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("deviceId")).toString());
            } else if (path.equals("/api/ipc/package/getTrialPackage")) {
                send(exchange, 200, trial(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("deviceId")).toString());
            } else if (path.equals("/api/ipc/product/getRecommend")) {
                send(exchange, 200, recommend(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("modelId")).toString());
            } else if (path.equals("/api/ipc/package/renew")) {
                JSONObject renewed = renew(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                send(exchange, renewed == null ? 404 : 200, renewed == null ? "{\"code\":404}" : renewed.toString());
            } else if (path.equals("/api/ipc/product/getBrands")) {
                String deviceId = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("deviceId");
                synchronized (this) {
                    send(exchange, 200, new JSONObject().put("code", 200).put("data", brands.getOrDefault(deviceId, new JSONArray())).toString());
                }
            } else if (path.equals("/api/ipc/product/getUpgradeInfo")) {
                String deviceId = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("deviceId");
                synchronized (this) {
                    send(exchange, 200, new JSONObject().put("code", 200).putOpt("data", upgrades.get(deviceId)).toString());
                }
            } else if (path.equals("/api/ipc/product/getOpItems")) {
                String deviceId = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("deviceId");
                synchronized (this) {
                    send(exchange, 200, new JSONObject().put("code", 200).putOpt("data", opItems.get(deviceId)).toString());
                }
            } else if (path.startsWith("/pictures/ev")) {
                send(exchange, 200, "image/png", picture());
            } else if (path.startsWith("/videos/ev")) {
                try (java.io.InputStream clip = EventCloudServer.class.getResourceAsStream("/camera/clip.h264")) {
                    send(exchange, 200, "video/h264", clip.readAllBytes());
                }
            } else if (other != null) {
                CloudChain.forward(exchange, other, body);
            } else {
                send(exchange, 404, "{\"code\":404}");
            }
        } catch (Exception e) {
            send(exchange, 400, "{\"code\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private synchronized JSONArray cameras() {
        return new JSONArray(cameras);
    }

    private synchronized JSONArray events(JSONArray deviceIds, int total) throws Exception {
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject event : events) {
            for (int i = 0; i < deviceIds.length(); i++) {
                if (deviceIds.getString(i).equals(event.getString("deviceId"))) {
                    chosen.add(event);
                }
            }
        }
        chosen.sort((a, b) -> Long.compare(b.optLong("eventTime"), a.optLong("eventTime")));
        return new JSONArray(chosen.subList(0, Math.min(total, chosen.size())));
    }

    private synchronized void delete(JSONArray uuids) throws Exception {
        for (int i = 0; i < uuids.length(); i++) {
            String uuid = uuids.getString(i);
            events.removeIf(event -> event.optString("eventUuid").equals(uuid));
        }
    }

    /** The uuids of the events kept, in the order added. */
    public synchronized List<String> eventUuids() {
        List<String> uuids = new ArrayList<>();
        for (JSONObject event : events) {
            uuids.add(event.optString("eventUuid"));
        }
        return uuids;
    }

    private synchronized JSONObject event(JSONObject request) throws Exception {
        for (JSONObject event : events) {
            if (event.getString("deviceId").equals(request.optString("deviceId")) && event.getString("eventUuid").equals(request.optString("eventUuid"))) {
                return event;
            }
        }
        return null;
    }
}
