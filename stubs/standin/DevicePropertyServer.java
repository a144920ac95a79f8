// Stand-in for the cloud's device properties (the API at pref httpServer that light recognition
// saves shapes to and lists them from), on 127.0.0.1. POST /device/{id}/property (JSON
// {propertyName, propertyValue}) keeps the value under the device; POST /v34/device/{id}/property/list
// (form propertyName=...) answers [{id, propertyValue}] of that device and name, oldest first. Any
// other request is passed on to the cloud stand-in given to start (when one is), so both can share
// the one httpServer setting.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DevicePropertyServer extends StandInServer {

    private static final Pattern SAVE = Pattern.compile("/device/([^/]+)/property");
    private static final Pattern LIST = Pattern.compile("/v34/device/([^/]+)/property/list");

    /** Saved properties: {id, deviceId, propertyName, propertyValue}. */
    private final List<JSONObject> properties = new ArrayList<>();
    private final String other;

    private DevicePropertyServer(String other) throws IOException {
        this.other = other;
        server.createContext("/", this::handle);
    }

    /** other: base url of the cloud stand-in that answers every other request; may be null. */
    public static DevicePropertyServer start(String other) throws IOException {
        DevicePropertyServer standIn = new DevicePropertyServer(other);
        standIn.server.start();
        return standIn;
    }

    /** The properties saved so far. */
    public synchronized List<JSONObject> properties() {
        return new ArrayList<>(properties);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher save = SAVE.matcher(path);
        Matcher list = LIST.matcher(path);
        try {
            if (save.matches()) {
                send(exchange, 200, save(save.group(1), new JSONObject(new String(body, StandardCharsets.UTF_8))).toString());
            } else if (list.matches()) {
                send(exchange, 200, list(list.group(1), formFields(new String(body, StandardCharsets.UTF_8)).getOrDefault("propertyName", "")).toString());
            } else if (other != null) {
                CloudChain.forward(exchange, other, body);
            } else {
                send(exchange, 404, "{\"code\":404}");
            }
        } catch (Exception e) {
            send(exchange, 400, "{\"code\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private synchronized JSONObject save(String deviceId, JSONObject request) throws Exception {
        JSONObject property = new JSONObject()
                .put("id", String.valueOf(properties.size() + 1))
                .put("deviceId", deviceId)
                .put("propertyName", request.getString("propertyName"))
                .put("propertyValue", request.getString("propertyValue"));
        properties.add(property);
        return new JSONObject().put("code", 200).put("data", new JSONObject().put("id", property.getString("id")));
    }

    private synchronized JSONArray list(String deviceId, String name) throws Exception {
        JSONArray answer = new JSONArray();
        for (JSONObject property : properties) {
            if (property.getString("deviceId").equals(deviceId) && (name.isEmpty() || property.getString("propertyName").equals(name))) {
                answer.put(new JSONObject().put("id", property.getString("id")).put("propertyValue", property.getString("propertyValue")));
            }
        }
        return answer;
    }
}
