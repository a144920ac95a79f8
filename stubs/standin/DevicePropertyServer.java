// Stand-in for the cloud's device properties (the API at pref httpServer that light recognition
// saves shapes to and lists them from), on 127.0.0.1. POST /device/{id}/property (JSON
// {propertyName, propertyValue}) keeps the value under the device; POST /v34/device/{id}/property/list
// (form propertyName=...) answers [{id, propertyValue}] of that device and name, oldest first. Any
// other request is passed on to the cloud stand-in given to start (when one is), so both can share
// the one httpServer setting.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DevicePropertyServer {

    private static final Pattern SAVE = Pattern.compile("/device/([^/]+)/property");
    private static final Pattern LIST = Pattern.compile("/v34/device/([^/]+)/property/list");

    /** Saved properties: {id, deviceId, propertyName, propertyValue}. */
    private final List<JSONObject> properties = new ArrayList<>();
    private final HttpServer server;
    private final String other;

    private DevicePropertyServer(String other) throws IOException {
        this.other = other;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** other: base url of the cloud stand-in that answers every other request; may be null. */
    public static DevicePropertyServer start(String other) throws IOException {
        DevicePropertyServer standIn = new DevicePropertyServer(other);
        standIn.server.start();
        return standIn;
    }

    /** The base url to store as pref httpServer. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The properties saved so far. */
    public synchronized List<JSONObject> properties() {
        return new ArrayList<>(properties);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = readAll(exchange.getRequestBody());
        Matcher save = SAVE.matcher(path);
        Matcher list = LIST.matcher(path);
        try {
            if (save.matches()) {
                send(exchange, 200, save(save.group(1), new JSONObject(new String(body, StandardCharsets.UTF_8))).toString());
            } else if (list.matches()) {
                send(exchange, 200, list(list.group(1), form(new String(body, StandardCharsets.UTF_8)).optString("propertyName")).toString());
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

    private static JSONObject form(String body) throws Exception {
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
