package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The web page's stand-in (Robolectric's WebView runs no JavaScript): sends the page's bridge messages
 * through the WebView's JavaScript interface, exactly as the page's JS would
 * ({@code window.WVJBInterface.postMessage(json)}), and reads what native sends to the page
 * (WVJBWebView logs each message as "to page: json"). Also the user on native screens: taps, typing,
 * back, shaking the phone ({@link #act}).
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

    /**
     * The start's -Dcalls=FILE: one page message (JSON) or user action ({@link #act}) a line; prints
     * every message native sends the page, and the activity in front when it changes.
     */
    public static void play(Activity activity, File file, PrintStream out) throws Exception {
        PageStandIn page = new PageStandIn(activity);
        Activity shown = activity;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            out.println(">> " + line);
            if (line.trim().startsWith("{")) {
                page.send(line);
                Launcher.waitFor(() -> false, 500);
            }
            Activity top = line.trim().startsWith("{") ? top(activity) : act(activity, line);
            if (top != shown) {
                out.println("== top " + top.getClass().getName());
                shown = top;
            }
            List<String> all = toPage();
            for (String json : all.subList(page.read, all.size())) {
                out.println("<< " + json);
            }
            page.read = all.size();
        }
    }

    /** The screens the app started over the launched one, the front one first. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private static Activity root;

    /** The activity in front of root: the ones the app started since the last look are created, finished ones leave. */
    public static Activity top(Activity launched) throws Exception {
        if (root != launched) {
            root = launched;
            screens.clear();
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, intent).setup());
            }
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
        }
        return screens.isEmpty() ? root : screens.peek().get();
    }

    /**
     * A user's action on the screen in front of launched: {@code tap <view-id-name> [text]} (with text:
     * the one of that id showing the text, e.g. a list row), {@code type <view-id-name> <text>},
     * {@code back}, {@code shake} (the phone, through the accelerometer), {@code wait <ms>}. Returns the
     * activity in front afterwards.
     */
    public static Activity act(Activity launched, String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        Activity top = top(launched);
        if (words[0].equals("tap")) {
            View view = find(top.getWindow().getDecorView(), top.getResources().getIdentifier(words[1], "id", top.getPackageName()),
                    words.length > 2 ? words[2] : null);
            if (view == null) {
                throw new IllegalArgumentException("no view " + line.trim() + " on " + top.getClass().getName());
            }
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (words[0].equals("type")) {
            ((TextView) find(top.getWindow().getDecorView(), top.getResources().getIdentifier(words[1], "id", top.getPackageName()), null))
                    .setText(words.length > 2 ? words[2] : "");
        } else if (words[0].equals("back")) {
            top.onBackPressed();
        } else if (words[0].equals("shake")) {
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{24f, 3f, 9.81f}).setTimestamp(System.nanoTime()).build());
        } else if (!words[0].equals("wait")) {
            throw new IllegalArgumentException("unknown action: " + line);
        }
        Launcher.waitFor(() -> false, words[0].equals("wait") ? Long.parseLong(words[1]) : 300);
        return top(launched);
    }

    private static View find(View view, int id, String text) {
        if (view.getId() == id && id != 0 && (text == null || (view instanceof TextView && text.equals(((TextView) view).getText().toString())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
