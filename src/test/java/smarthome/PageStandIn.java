package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The web page's stand-in (Robolectric's WebView runs no JavaScript): sends the page's bridge messages
 * through the WebView's JavaScript interface, exactly as the page's JS would
 * ({@code window.WVJBInterface.postMessage(json)}), and reads what native sends to the page
 * (WVJBWebView logs each message as "to page: json").
 */
public final class PageStandIn {

    private final Activity activity;
    private int read;
    private int nextId;

    public PageStandIn(Activity activity) {
        this.activity = activity;
        this.read = toPage().size();
    }

    /** Sends one page message as JSON text. */
    public void send(String json) throws Exception {
        Object bridge = shadowOf(Launcher.webView(activity)).getJavascriptInterface("WVJBInterface");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, json);
    }

    /** Calls handler.action with data and waits for the answer; null when none came in time. */
    public String call(String handler, String action, Object data) throws Exception {
        String callbackId = "page_" + (++nextId);
        JSONObject message = new JSONObject().put("handlerName", handler).put("action", action).put("callbackId", callbackId);
        if (data != null) {
            message.put("data", data);
        }
        send(message.toString());
        String[] answer = new String[1];
        Launcher.waitFor(() -> {
            for (JSONObject m : newMessages(false)) {
                if (callbackId.equals(m.optString("responseId"))) {
                    answer[0] = String.valueOf(m.opt("responseData"));
                }
            }
            return answer[0] != null;
        }, 5000);
        return answer[0];
    }

    /** Native's calls to page handlers since the last look. */
    public List<JSONObject> pageCalls() {
        List<JSONObject> calls = new ArrayList<>();
        for (JSONObject m : newMessages(true)) {
            if (m.has("handlerName")) {
                calls.add(m);
            }
        }
        return calls;
    }

    private List<JSONObject> newMessages(boolean consume) {
        List<String> all = toPage();
        List<JSONObject> messages = new ArrayList<>();
        for (String json : all.subList(Math.min(read, all.size()), all.size())) {
            try {
                messages.add(new JSONObject(json));
            } catch (Exception ignored) {
                // not a bridge message
            }
        }
        if (consume) {
            read = all.size();
        }
        return messages;
    }

    private static List<String> toPage() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
            if (item.msg.startsWith("to page: ")) {
                messages.add(item.msg.substring("to page: ".length()));
            }
        }
        return messages;
    }

    /** The start's -Dcalls=FILE: one page message (JSON) a line; prints every message native sends the page. */
    public static void play(Activity activity, File file, PrintStream out) throws Exception {
        PageStandIn page = new PageStandIn(activity);
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            out.println(">> " + line);
            page.send(line);
            Launcher.waitFor(() -> false, 500);
            List<String> all = toPage();
            for (String json : all.subList(page.read, all.size())) {
                out.println("<< " + json);
            }
            page.read = all.size();
        }
    }
}
