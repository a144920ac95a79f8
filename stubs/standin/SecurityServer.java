// Stand-in for the backend's device activation and request-signature check (the cloud API that
// com.garnorex.http.security talks to), on 127.0.0.1. POST /security/activate and
// /security/reactivate issue an appId and two secrets for the device fingerprint sent. Every other
// request with a token (header or query: the requests the app signs) must carry
// X-App-Id/X-Timestamp/X-Nonce/X-Signature; the signature is recomputed from what was received
// (method, path less its version segment, sorted query, timestamp, nonce, fingerprint, body hash;
// HMAC-SHA256 with secret A, then with secret B). A match answers code 0 with the method and path
// seen, a mismatch code 590010 (signature invalid). Requests without a token get 404.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityServer extends StandInServer {

    /** Credentials of one activated device. */
    private static class Device {
        final String fingerprint;
        final String secretA;
        final String secretB;

        Device(String fingerprint, String secretA, String secretB) {
            this.fingerprint = fingerprint;
            this.secretA = secretA;
            this.secretB = secretB;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private SecurityServer() throws IOException {
        server.createContext("/", this::handle);
    }

    public static SecurityServer start() throws IOException {
        SecurityServer standIn = new SecurityServer();
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void stop() {
        super.stop();
        executor.shutdown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = readText(exchange);
        String path = exchange.getRequestURI().getRawPath();
        JSONObject answer;
        try {
            if (path.endsWith("/security/activate") || path.endsWith("/security/reactivate")) {
                answer = activate(new JSONObject(body), path.endsWith("/security/reactivate"));
            } else if (!hasToken(exchange)) {
                answer = error(404, "not found");
            } else {
                answer = check(exchange, path, body);
            }
        } catch (Exception e) {
            answer = error(400, String.valueOf(e.getMessage()));
        }
        send(exchange, answer.optInt("code") == 404 ? 404 : 200, answer.toString());
    }

    /** New secrets for the fingerprint; a reactivation keeps the appId it names when known. */
    private JSONObject activate(JSONObject request, boolean again) throws Exception {
        String fingerprint = request.getString("fingerprint");
        String appId = request.optString("appId");
        if (!again || !devices.containsKey(appId)) {
            appId = "app" + hex(8);
        }
        Device device = new Device(fingerprint, hex(32), hex(32));
        devices.put(appId, device);
        return new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("appId", appId).put("secretA", device.secretA).put("secretB", device.secretB));
    }

    private JSONObject check(HttpExchange exchange, String path, String body) throws Exception {
        Device device = devices.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-App-Id")));
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String nonce = exchange.getRequestHeaders().getFirst("X-Nonce");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (device == null || timestamp == null || nonce == null || signature == null) {
            return error(590010, "signature invalid");
        }
        String method = exchange.getRequestMethod();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Only JSON, text and form bodies are signed; others count as empty.
        boolean signedBody = type == null || type.startsWith("application/json") || type.startsWith("text/")
                || type.startsWith("application/x-www-form-urlencoded");
        String canonical = method.toUpperCase() + "\n" + path.replaceFirst("/v\\d+/", "/") + "\n"
                + query(exchange.getRequestURI().getRawQuery()) + "\n" + timestamp + "\n" + nonce + "\n"
                + device.fingerprint + "\n" + sha256(signedBody ? body : "");
        String expected = hmac(hmac(canonical, device.secretA), device.secretB);
        if (!expected.equals(signature)) {
            return error(590010, "signature invalid");
        }
        return new JSONObject().put("code", 0).put("message", "ok")
                .put("data", new JSONObject().put("method", method).put("path", path));
    }

    /** A non-empty token header or query parameter. */
    private static boolean hasToken(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        String query = "&" + exchange.getRequestURI().getRawQuery();
        int at = query.indexOf("&token=");
        return (token != null && !token.isEmpty())
                || (at >= 0 && at + 7 < query.length() && query.charAt(at + 7) != '&');
    }

    /** "name=value" of each name's first value, decoded and sorted, joined by "&". */
    private static String query(String raw) throws Exception {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        TreeSet<String> pairs = new TreeSet<>();
        TreeSet<String> seen = new TreeSet<>();
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            if (seen.add(name) && eq >= 0) {
                pairs.add(name + "=" + URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return String.join("&", pairs);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return toHex(value);
    }

    private static String sha256(String data) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hmac(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
