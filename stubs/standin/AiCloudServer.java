// Stand-in for the AI cloud behind the AI chat (aichat.http: EffectModeApi, PhotoGifApi; StreamClient),
// on 127.0.0.1 at a free port. Both the base host (pref httpServer) and the AI host the app derives from it
// (EffectModeApi.toAiHost: "://" -> "://ai-", "-api." -> "-app-api.") land here: the tests' hosts file
// (src/test/resources/hosts, -Djdk.net.hosts.file) maps HOST and AI_HOST to 127.0.0.1.
// Bodies are read as JSON or as a form; everything is answered from what the request says:
//   POST /devices/{id}/v3.0/ai/effectModes {sessionId, word[, fileType, file]}
//        -> {"code":200,"data":[effect mode]}: name and colours from the words (colour names, "warm",
//           "cool"), speed from "slow"/"fast", a Lua script, params (speed: type 1; color: type 3, the
//           first colour [r,g,b]; palette: type 4, the colours [[index,r,g,b]...]); pictureUrl is a GIF
//           of those colours served below. No word and no file -> {"code":400,"desc":...}
//   POST /dotis/recommend/word            -> a JSON array of prompts (in English)
//   POST {AI}/chat/stream/dotis {sessionId, word, env, envId} -> stream lines {"code":200,"id","content",
//        "done"} with the reply growing word by word, then a done line whose "data" holds the control data
//        read from the words (on/off, "NN%" brightness, colour, warm/cool, "effect"/"party": a preset
//        with an effect mode) for the env (device/group/room); when nothing is understood the last line
//        has code 404 (and no data)
//   POST {AI}/chat/stream/recipe {sessionId, word} -> stream lines with the recipe's HTML growing, then a
//        done line with "data":[{"property":{"mediaList":[{"url"}]}}]
//   POST /devices/{id}/v3.0/diy/effectModes {"primitive":{name,...},"typeName"} -> {"favoriteId"};
//        with ?favoriteIds=X -> removes it, {"code":200} (404 code when unknown)
//   POST /dotis/feedback {id, content}     -> {"code":200} ({"code":400} when both are empty)
//   POST /device/gif/favorite/{id}         -> {"code":200}, the GIF's heat goes up
//   POST /device/gif/list {sort: heat|create_time, id, limit} -> {"code":200,"data":[{id,url,heat}]}: the
//        page after the GIF id (0: the first page; empty when there is no more)
//   GET  /gif/{id}.gif                     -> the GIF
// fail(prefix, status) makes the paths under prefix answer that HTTP status (server errors in tests).
// Started with another cloud stand-in's url (start(other)), it passes every request it doesn't serve on to
// that one, so all of them can share the one httpServer setting.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AiCloudServer extends StandInServer {

    /** The base host in pref httpServer, and the AI host the app derives from it. */
    public static final String HOST = "aichat-api.test";
    public static final String AI_HOST = "ai-aichat-app-api.test";

    private static final Object[][] COLOURS = {
            {"red", 255, 0, 0}, {"orange", 255, 128, 0}, {"yellow", 255, 220, 0}, {"green", 0, 200, 0},
            {"cyan", 0, 220, 220}, {"blue", 0, 0, 255}, {"purple", 128, 0, 255}, {"pink", 255, 105, 180},
            {"white", 255, 255, 255}, {"warm", 255, 170, 80}, {"cool", 170, 200, 255}};

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> favorites = new LinkedHashMap<>();
    /** GIF id to {id, url, heat, createTime, colours}. */
    private final Map<String, JSONObject> gifs = new LinkedHashMap<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private int counter;
    private final String other;

    private AiCloudServer(String other) throws IOException {
        this.other = other;
        server.createContext("/", this::handle);
        server.start();
    }

    public static AiCloudServer start() throws IOException {
        return new AiCloudServer(null);
    }

    /** other: base url of the cloud stand-in that answers every request this one doesn't serve. */
    public static AiCloudServer start(String other) throws IOException {
        return new AiCloudServer(other);
    }

    /** The value for pref httpServer. */
    @Override
    public String url() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /** "METHOD path body" of each request, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public synchronized AiCloudServer fail(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
        return this;
    }

    public synchronized Map<String, JSONObject> favorites() {
        return new LinkedHashMap<>(favorites);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        try {
            Integer status;
            synchronized (this) {
                status = null;
                for (Map.Entry<String, Integer> f : failures.entrySet()) {
                    if (path.startsWith(f.getKey())) status = f.getValue();
                }
            }
            if (status != null) {
                respond(ex, status, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject in = params(body, query);
            Matcher m;
            if ((m = Pattern.compile("/gif/([^/]+)\\.gif").matcher(path)).matches()) {
                JSONObject gif;
                synchronized (this) {
                    gif = gifs.get(m.group(1));
                }
                if (gif == null) {
                    respond(ex, 404, "text/plain", new byte[0]);
                } else {
                    respond(ex, 200, "image/gif", gif(gif.getJSONArray("colours")));
                }
            } else if (path.matches("/devices/[^/]+/v3\\.0/ai/effectModes")) {
                json(ex, effectModes(in));
            } else if (path.matches("/devices/[^/]+/v3\\.0/diy/effectModes")) {
                json(ex, favorite(in));
            } else if (path.equals("/dotis/recommend/word")) {
                json(ex, new JSONArray().put("Turn on the lights").put("Turn off the lights")
                        .put("Set the brightness to 30%").put("A blue and purple effect").put("Warm light"));
            } else if (path.equals("/dotis/feedback")) {
                boolean empty = in.optString("id").isEmpty() && in.optString("content").isEmpty();
                json(ex, new JSONObject().put("code", empty ? 400 : 200).put("desc", empty ? "empty feedback" : "ok"));
            } else if ((m = Pattern.compile("/device/gif/favorite/([^/]+)").matcher(path)).matches()) {
                synchronized (this) {
                    JSONObject gif = gifs.get(m.group(1));
                    if (gif != null) gif.put("heat", gif.getInt("heat") + 1);
                }
                json(ex, new JSONObject().put("code", 200));
            } else if (path.equals("/device/gif/list")) {
                json(ex, gifList(in));
            } else if (path.equals("/chat/stream/dotis")) {
                stream(ex, assistant(in));
            } else if (path.equals("/chat/stream/recipe")) {
                stream(ex, recipe(in, ex));
            } else if (other != null) {
                CloudChain.forward(ex, other, raw);
            } else {
                respond(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            respond(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- effect modes

    private JSONObject effectModes(JSONObject in) throws JSONException {
        String word = in.optString("word").trim();
        boolean photo = !in.optString("file").isEmpty();
        if (word.isEmpty() && !photo) {
            return new JSONObject().put("code", 400).put("desc", "word is empty");
        }
        return new JSONObject().put("code", 200).put("data", new JSONArray().put(effectMode(word.isEmpty() ? "photo" : word)));
    }

    private synchronized JSONObject effectMode(String word) throws JSONException {
        JSONArray colours = colours(word);
        if (colours.length() == 0) {
            colours = new JSONArray().put(new JSONArray().put(0).put(255).put(0).put(0))
                    .put(new JSONArray().put(1).put(0).put(255).put(0)).put(new JSONArray().put(2).put(0).put(0).put(255));
        }
        String lower = word.toLowerCase(Locale.ROOT);
        int speed = lower.contains("slow") ? 20 : lower.contains("fast") ? 90 : 50;
        // numbers: the app reads a GIF's id as an int
        String id = String.valueOf(++counter);
        JSONObject gif = new JSONObject().put("id", id).put("url", url() + "/gif/" + id + ".gif").put("heat", 0)
                .put("createTime", counter).put("colours", colours);
        gifs.put(id, gif);
        JSONArray first = colours.getJSONArray(0);
        JSONArray params = new JSONArray()
                .put(new JSONObject().put("paramKey", "speed").put("paramType", 1).put("defaultValue", String.valueOf(speed))
                        .put("minValue", "0").put("maxValue", "100"))
                .put(new JSONObject().put("paramKey", "color").put("paramType", 3)
                        .put("defaultValue", new JSONArray().put(first.get(1)).put(first.get(2)).put(first.get(3)).toString()))
                .put(new JSONObject().put("paramKey", "palette").put("paramType", 4).put("defaultValue", colours.toString()));
        return new JSONObject()
                .put("primitiveEffectId", id)
                .put("name", capitalize(word) + " effect")
                .put("prompt", word)
                .put("pictureUrl", gif.getString("url"))
                .put("icon", gif.getString("url"))
                .put("script", "-- " + word + "\nfunction frame(t)\n  return blend(palette, t * speed) * color\nend\n")
                .put("frameDuration", 50)
                .put("effectHash", Integer.toHexString(word.hashCode()))
                .put("version", "1")
                .put("params", params);
    }

    private static JSONArray colours(String word) {
        String lower = word.toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (Object[] c : COLOURS) {
            if (lower.contains((String) c[0])) {
                out.put(new JSONArray().put(out.length()).put(c[1]).put(c[2]).put(c[3]));
            }
        }
        return out;
    }

    private JSONObject favorite(JSONObject in) throws JSONException {
        String remove = in.optString("favoriteIds");
        synchronized (this) {
            if (!remove.isEmpty()) {
                return new JSONObject().put("code", favorites.remove(remove) != null ? 200 : 404);
            }
            JSONObject primitive = in.optJSONObject("primitive");
            if (primitive == null || primitive.optString("name").isEmpty()) {
                return new JSONObject().put("code", 400).put("desc", "no name");
            }
            String id = "fav" + (++counter);
            favorites.put(id, primitive);
            return new JSONObject().put("favoriteId", id);
        }
    }

    private synchronized JSONObject gifList(JSONObject in) throws JSONException {
        List<JSONObject> list = new ArrayList<>(gifs.values());
        String key = "heat".equals(in.optString("sort")) ? "heat" : "createTime";
        list.sort((a, b) -> Integer.compare(b.optInt(key), a.optInt(key)));
        int cursor = in.optInt("id"), from = 0;
        if (cursor != 0) {
            while (from < list.size() && list.get(from).optInt("id") != cursor) from++;
            from = Math.min(from + 1, list.size());
        }
        int limit = in.optInt("limit", list.size());
        JSONArray data = new JSONArray();
        for (JSONObject g : list.subList(from, Math.min(from + limit, list.size()))) {
            data.put(new JSONObject().put("id", g.getInt("id")).put("url", g.get("url")).put("heat", g.get("heat")));
        }
        return new JSONObject().put("code", 200).put("data", data);
    }

    // ---- streams

    /** The reply and the final line's data. */
    private static class Answer {
        String text;
        JSONArray data = new JSONArray();
        /** Not 200: the last line carries this code (and no "done") instead of the data. */
        int code = 200;
    }

    private Answer assistant(JSONObject in) throws JSONException {
        String word = in.optString("word");
        String lower = word.toLowerCase(Locale.ROOT);
        String env = in.optString("env", "room");
        String envId = in.optString("envId");
        Answer a = new Answer();
        List<String> done = new ArrayList<>();
        if (lower.contains("effect") || lower.contains("party")) {
            JSONObject property = new JSONObject().put("OnOff", 1).put("effect", new JSONArray().put(effectMode(word)));
            a.data.put(control(env, envId, "preset", property));
            done.add("started a light effect");
        } else {
            if (lower.matches(".*\\b(off)\\b.*") || lower.matches(".*\\b(on)\\b.*")) {
                int on = lower.matches(".*\\boff\\b.*") ? 0 : 1;
                a.data.put(control("device".equals(env) ? "room" : env, envId, "onoff", new JSONObject().put("OnOff", on)));
                done.add("turned the lights " + (on == 1 ? "on" : "off"));
            }
            Matcher pct = Pattern.compile("(\\d{1,3})\\s*%").matcher(lower);
            if (pct.find()) {
                a.data.put(control(env, envId, "dimming", new JSONObject().put("Dimming", Math.min(100, Integer.parseInt(pct.group(1))))));
                done.add("set the brightness to " + pct.group(1) + "%");
            }
            if (lower.contains("warm") || lower.contains("cool")) {
                a.data.put(control(env, envId, "cct", new JSONObject().put("CCT", lower.contains("warm") ? 2700 : 6500)));
                done.add("made the light " + (lower.contains("warm") ? "warm" : "cool"));
            } else if (colours(word).length() > 0) {
                JSONArray c = colours(word).getJSONArray(0);
                // the app's RGBW: 0xRRGGBBWW, the white part taken out of the three colours
                int w = Math.min(c.getInt(1), Math.min(c.getInt(2), c.getInt(3)));
                int rgbw = ((c.getInt(1) - w) << 24) | ((c.getInt(2) - w) << 16) | ((c.getInt(3) - w) << 8) | w;
                a.data.put(control(env, envId, "rgbw", new JSONObject().put("RGBW", rgbw)));
                done.add("changed the colour");
            }
        }
        a.text = done.isEmpty() ? "Sorry, I did not understand \"" + word + "\"." : "OK, I " + String.join(" and ", done) + ".";
        a.code = done.isEmpty() ? 404 : 200;
        return a;
    }

    private static JSONObject control(String env, String envId, String what, JSONObject property) throws JSONException {
        if ("onoff".equals(what)) env = "room";
        JSONObject c = new JSONObject().put("type", env + "_" + what + "_control").put("property", property);
        c.put("device".equals(env) ? "deviceId" : "group".equals(env) ? "groupId" : "roomId", envId);
        return c;
    }

    private Answer recipe(JSONObject in, HttpExchange ex) throws JSONException {
        String dish = capitalize(in.optString("word").trim());
        Answer a = new Answer();
        if (dish.isEmpty()) {
            a.text = "Tell me which dish you would like to cook.";
            return a;
        }
        a.text = "<h1>" + dish + "</h1><h2>Ingredients</h2><ul><li>" + dish + "</li><li>Salt</li><li>Oil</li></ul>"
                + "<h2>Steps</h2><ol><li>Prepare the " + dish.toLowerCase(Locale.ROOT) + ".</li><li>Cook it.</li><li>Serve.</li></ol>";
        String image = "http://" + HOST + ":" + server.getAddress().getPort() + "/gif/" + effectMode(dish).getString("primitiveEffectId") + ".gif";
        a.data.put(new JSONObject().put("property", new JSONObject().put("name", dish)
                .put("mediaList", new JSONArray().put(new JSONObject().put("url", image)))));
        return a;
    }

    /** One JSON object a line: the content grows word by word; the last line is done and holds the data. */
    private void stream(HttpExchange ex, Answer a) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        String id;
        synchronized (this) {
            id = "m" + (++counter);
        }
        try (OutputStream out = ex.getResponseBody()) {
            String[] words = a.text.split("(?<= )");
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                content.append(words[i]);
                JSONObject line = new JSONObject().put("code", 200).put("id", id).put("content", content.toString());
                boolean last = i == words.length - 1;
                if (last && a.code != 200) {
                    line.put("code", a.code).put("desc", "nothing to do");
                } else {
                    line.put("done", last);
                    if (last) line.put("data", a.data);
                }
                out.write(("data: " + line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---- helpers

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** The body as JSON, or as a form (a "json"-like form value is kept as text), plus the query's values. */
    private static JSONObject params(String body, String query) throws JSONException {
        JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : form(body);
        JSONObject q = form(query == null ? "" : query);
        for (String k : q.keySet()) in.put(k, q.get(k));
        return in;
    }

    private static JSONObject form(String s) throws JSONException {
        JSONObject o = new JSONObject();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            o.put(k, v);
        }
        return o;
    }

    /** A GIF of one frame a colour (16x16, 4-colour table); LZW codes stay 3 bits wide (a clear code every 2 pixels). */
    static byte[] gif(JSONArray colours) throws JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int w = 16, h = 16;
        out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{(byte) w, 0, (byte) h, 0, (byte) 0xF1, 0, 0});
        for (int i = 0; i < 4; i++) {
            JSONArray c = colours.getJSONArray(Math.min(i, colours.length() - 1));
            out.write(c.getInt(1));
            out.write(c.getInt(2));
            out.write(c.getInt(3));
        }
        out.writeBytes(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.writeBytes("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{3, 1, 0, 0, 0});
        for (int f = 0; f < Math.min(4, colours.length()); f++) {
            out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0, 20, 0, 0, 0});
            out.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 0});
            out.write(2);
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            int acc = 0, bits = 0;
            int n = w * h;
            for (int p = 0; p <= n; p++) {
                int[] emit = p == n ? new int[]{5} : p % 2 == 0 ? new int[]{4, f} : new int[]{f};
                for (int code : emit) {
                    acc |= code << bits;
                    bits += 3;
                    while (bits >= 8) {
                        codes.write(acc & 0xFF);
                        acc >>= 8;
                        bits -= 8;
                    }
                }
            }
            if (bits > 0) codes.write(acc & 0xFF);
            byte[] data = codes.toByteArray();
            for (int i = 0; i < data.length; i += 255) {
                int len = Math.min(255, data.length - i);
                out.write(len);
                out.write(data, i, len);
            }
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        respond(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } else {
            ex.close();
        }
    }
}
