package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.serviceinterface.event.PartialUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web page's stand-in (Robolectric's WebView runs no JavaScript): sends the page's bridge messages
 * through the WebView's JavaScript interface, exactly as the page's JS would
 * ({@code window.WVJBInterface.postMessage(json)}), and reads what native sends to the page
 * (WVJBWebView logs each message as "to page: json"). Also the user on native screens: taps, typing,
 * back, shaking the phone ({@link #act}).
 */
public final class PageStandIn {

    private final Activity activity;
    /** The page's web view: the main screen lends it to screens in front of it (the page lives on there). */
    private final WebView webView;
    private int read;
    private int nextId;

    public PageStandIn(Activity activity) {
        this.activity = activity;
        this.webView = Launcher.webView(activity);
        this.read = toPage().size();
    }

    /** Sends one page message as JSON text. */
    public void send(String json) throws Exception {
        WebView shown = Launcher.webView(activity);
        Object bridge = shadowOf(shown != null ? shown : webView).getJavascriptInterface("WVJBInterface");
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
                services();
            }
            Activity top = line.trim().startsWith("{") ? top(activity) : act(activity, line);
            printOpens(out);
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

    /** Prints what the system did for the app since the last look, and a toast shown since. */
    static void printOpens(PrintStream out) {
        for (String opened : opens) {
            out.println("== " + opened);
        }
        opens.clear();
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The activities from the launched one up, the front one first, and their controllers. */
    private static final Deque<Activity> screens = new ArrayDeque<>();
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static Activity root;
    /** What the system did for the app since the last look: intents for other apps, permission answers. */
    private static final List<String> opens = new ArrayList<>();
    private static android.widget.Toast toast;
    /** The picker or camera the app waits on ({@code pick}), and the activity that asked for it. */
    private static Intent picker;
    private static Activity pickerFor;
    /** A {@code deny} line: the next permission request is refused. */
    private static boolean deny;

    /**
     * The activity in front: the ones the app started since the last look are created (one already in the
     * stack that the intent's REORDER_TO_FRONT, CLEAR_TOP or SINGLE_TOP names comes to the front and gets
     * the intent in onNewIntent; CLEAR_TOP finishes the ones above it), finished ones leave; as Android
     * does, the one behind a new front is paused and stopped, the one now in front restarted and resumed.
     * The system answers what the app asks of it: a permission request as the user allows it (refuses it
     * after a {@code deny} line), turning Bluetooth on as accepted; an intent for another app is noted.
     */
    public static Activity top(Activity launched) throws Exception {
        if (root != launched) {
            root = launched;
            screens.clear();
            controllers.clear();
            screens.push(launched);
            if (Launcher.controller != null && Launcher.controller.get() == launched) {
                controllers.put(launched, Launcher.controller);
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                answer(intent);
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            Activity existing = null;
            for (Activity screen : screens) {
                if (existing == null && screen.getClass() == type && !screen.isFinishing()) {
                    existing = screen;
                }
            }
            if (existing != null && (clearTop || (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                    || ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && existing == screens.peek()))) {
                behind(screens.peek(), false);
                while (screens.peek() != existing) {
                    if (clearTop) {
                        screens.peek().finish();
                        close(screens.pop());
                    } else {
                        screens.remove(existing);
                        screens.push(existing);
                    }
                }
                if (controllers.containsKey(existing)) {
                    controllers.get(existing).newIntent(intent);
                }
            } else {
                Activity behind = screens.peek();
                behind(behind, false);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                screens.push(controller.get());
                controllers.put(controller.get(), controller);
                behind(behind, true);
            }
        }
        List<Activity> finished = new ArrayList<>();
        for (Activity screen : new ArrayList<>(screens)) {
            if (screen != launched && screen.isFinishing()) {
                screens.remove(screen);
                behind(screen, false);
                finished.add(screen);
            }
        }
        Activity front = screens.peek();
        ActivityController<? extends Activity> controller = controllers.get(front);
        if (controller != null && !front.isFinishing() && ReflectionHelpers.<Boolean>getField(front, "mStopped")) {
            controller.restart();
        }
        if (controller != null && !front.isFinishing() && !ReflectionHelpers.<Boolean>getField(front, "mResumed")) {
            controller.resume();
        }
        for (Activity screen : screens) {
            if (screen != front) {
                behind(screen, true);
            }
        }
        for (Activity screen : finished) {
            close(screen);
        }
        return front;
    }

    /** An activity going behind another: paused, and stopped once the other shows. */
    private static void behind(Activity activity, boolean stop) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        if (controller != null && ReflectionHelpers.<Boolean>getField(activity, "mResumed")) {
            controller.pause();
        }
        if (controller != null && stop && !ReflectionHelpers.<Boolean>getField(activity, "mStopped")) {
            controller.stop();
        }
    }

    private static void close(Activity activity) {
        behind(activity, true);
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * The system's part for an intent that no activity of the app takes: the permission dialog answers
     * (the permissions granted, or refused after {@code deny}; those granted before stay granted), the
     * Bluetooth dialog turns it on; a picker or camera waits for {@code pick}; each is noted.
     */
    private static void answer(Intent intent) throws Exception {
        Activity asking = screens.peek();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            for (Activity screen : screens) {
                if (ReflectionHelpers.<Boolean>getField(screen, "mHasCurrentPermissionsRequest")) {
                    asking = screen;
                }
            }
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                if (!deny) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
                }
                results[i] = RuntimeEnvironment.getApplication().checkSelfPermission(names[i]);
            }
            opens.add((deny ? "denies " : "allows ") + String.join(", ", names));
            deny = false;
            shadowOf(asking).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        } else if (android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            opens.add("turns Bluetooth on");
            shadowOf(asking).receiveResult(intent, Activity.RESULT_OK, null);
        } else {
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            opens.add("opens " + shown.getAction() + (shown.getData() == null ? "" : " " + shown.getData())
                    + (shown.getComponent() == null ? "" : " " + shown.getComponent().flattenToShortString())
                    + (shown.getExtras() == null ? "" : " " + shown.getExtras()));
            picker = intent;
            pickerFor = asking;
            return;
        }
        Launcher.waitFor(() -> false, 300);
    }

    private static long downTime;
    private static View pressed;

    /**
     * A user's action on the screen in front of launched (the front window first: a showing dialog, popup
     * window or bottom sheet, then the activity): {@code tap <view-id-name> [text]} (the shown view of that
     * id; with text: inside it, among views of that id or in the list row holding it, the one showing the
     * text, lists scrolled to it; the tap goes to the nearest clickable view up from it, or is a list's
     * item click; with a point {@code <x%> <y%>} of the view after them, the finger goes down and up there),
     * {@code type <view-id-name> <text>}, {@code press|release <view-id-name>} (finger down / up; press takes a text
     * and a point as tap does), {@code drag <view-id-name> [text] <x%> <y%>}, {@code back}, {@code shake} (the phone, through the
     * accelerometer), {@code location <lat> <lon>} (the phone's location), {@code mqtt <json>} (a device's
     * partial update from the MQTT connection), {@code js <expression> <json>} (the page's answer to native's
     * evaluateJavascript of the expression), {@code deny} (the next permission request is refused),
     * {@code pick <file>} (the picker or camera the app waits on gives the picture), {@code say <text>} (the
     * speech recognizer hears it), {@code rotate} (the phone turns), {@code wait <ms>}. Returns the activity
     * in front afterwards.
     */
    public static Activity act(Activity launched, String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        String rest = line.trim().substring(words[0].length()).trim();
        Activity top = top(launched);
        Context app = RuntimeEnvironment.getApplication();
        // tap, press and drag may end with a point <x%> <y%> of the view: drag's finger goes there, the others' goes down there
        java.util.regex.Matcher point = java.util.regex.Pattern.compile("\\s+(-?[\\d.]+)%\\s+(-?[\\d.]+)%$").matcher(rest);
        boolean pointed = words[0].matches("tap|press|drag") && point.find();
        String text = pointed ? rest.substring(words[1].length(), point.start()).trim() : words.length > 2 ? words[2] : null;
        text = text == null || text.isEmpty() ? null : text;
        if (words[0].equals("tap") && !pointed) {
            View view = view(top, words[1], text, line);
            for (View at = view; ; at = (View) at.getParent()) {
                if (at.isClickable()) {
                    at.performClick();
                    break;
                } else if (at.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int position = list.getPositionForView(at);
                    list.performItemClick(at, position, list.getItemIdAtPosition(position));
                    break;
                } else if (!(at.getParent() instanceof View)) {
                    view.performClick();
                    break;
                }
            }
        } else if (words[0].equals("type")) {
            ((TextView) view(top, words[1], null, line)).setText(words.length > 2 ? words[2] : "");
        } else if (words[0].matches("tap|press|release|drag")) {
            // the finger goes up on the view it went down on; a text after the name finds the view (as tap)
            View view = words[0].equals("release") && pressed != null ? pressed : view(top, words[1], text, line);
            pressed = words[0].equals("press") ? view : null;
            boolean down = pointed && !words[0].equals("drag");
            float x = down ? view.getWidth() * Float.parseFloat(point.group(1)) / 100f : view.getWidth() / 2f;
            float y = down ? view.getHeight() * Float.parseFloat(point.group(2)) / 100f : view.getHeight() / 2f;
            if (!words[0].equals("release")) {
                downTime = SystemClock.uptimeMillis();
                touch(view, MotionEvent.ACTION_DOWN, 0, x, y, words[0].equals("drag"));
            }
            if (words[0].equals("drag")) {
                float toX = view.getWidth() * Float.parseFloat(point.group(1)) / 100f;
                float toY = view.getHeight() * Float.parseFloat(point.group(2)) / 100f;
                for (int step = 1; step <= 10; step++) {
                    touch(view, MotionEvent.ACTION_MOVE, step * 10, x + (toX - x) * step / 10, y + (toY - y) * step / 10, true);
                }
                x = toX;
                y = toY;
            }
            if (!words[0].equals("press")) {
                // a drag's finger leaves the glass as it moves (a swipe keeps its speed)
                touch(view, MotionEvent.ACTION_UP, words[0].equals("drag") ? 100 : Math.max(120, SystemClock.uptimeMillis() - downTime), x, y, words[0].equals("drag"));
            }
        } else if (words[0].equals("back")) {
            top.onBackPressed();
        } else if (words[0].equals("shake")) {
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{24f, 3f, 9.81f}).setTimestamp(System.nanoTime()).build());
        } else if (words[0].equals("location")) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(words[1]));
            location.setLongitude(Double.parseDouble(words[2]));
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            Launcher.waitFor(() -> false, 100);
            services();
        } else if (words[0].equals("mqtt")) {
            // delivered on the MQTT client's thread, as its module posts it
            Thread mqtt = new Thread(() -> EventBus.getDefault().post(new PartialUpdateEvent(rest)), "MQTT");
            mqtt.start();
            mqtt.join();
        } else if (words[0].equals("js")) {
            PageAnswers.answers.put(words[1], words[2]);
        } else if (words[0].equals("deny")) {
            deny = true;
        } else if (words[0].equals("pick")) {
            // the camera writes the picture to the app's EXTRA_OUTPUT; a picker answers the picture's media Uri
            Intent camera = Intent.ACTION_CHOOSER.equals(picker.getAction()) ? picker.getParcelableExtra(Intent.EXTRA_INTENT) : picker;
            android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            Intent data = null;
            if (output == null) {
                // the picture is in the phone's gallery (the media store, its file readable by path)
                String type = java.net.URLConnection.guessContentTypeFromName(rest);
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, new File(rest).getName());
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, type);
                values.put(android.provider.MediaStore.MediaColumns.SIZE, new File(rest).length());
                output = app.getContentResolver().insert(type != null && type.startsWith("video")
                        ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                data = new Intent().setData(output).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try (java.io.OutputStream stream = app.getContentResolver().openOutputStream(output)) {
                Files.copy(new File(rest).toPath(), stream);
            }
            shadowOf(pickerFor).receiveResult(picker, Activity.RESULT_OK, data);
            picker = null;
        } else if (words[0].equals("say")) {
            // the recognizer the app listens with hears the words (its final results when the app stops it)
            android.speech.SpeechRecognizer listening = org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            if (listening == null) {
                throw new IllegalStateException("no speech recognizer listens: " + line);
            }
            org.robolectric.shadow.api.Shadow.<PhoneStandIn.Recognizer>extract(listening).hear(rest);
        } else if (!words[0].equals("wait") && !words[0].equals("rotate")) {
            throw new IllegalArgumentException("unknown action: " + line);
        }
        // the phone turns, or the screen turns to the orientation that the activity in front asks for: Android's
        // configuration change to it (recreated unless it handles it), then its window laid out again
        Activity front = top(launched);
        boolean landscape = front.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        int asked = front.getRequestedOrientation();
        if (words[0].equals("rotate") || asked == (landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
            ActivityController<? extends Activity> controller = controllers.get(front);
            controller.configurationChange(new android.content.res.Configuration(app.getResources().getConfiguration()));
            if (controller.get() != front) {
                screens.pop();
                screens.push(controller.get());
                controllers.remove(front);
                controllers.put(controller.get(), controller);
            }
            controller.get().getWindow().getDecorView().requestLayout();
        }
        // while a finger is down only wait lines let time pass (a quick tap)
        Launcher.waitFor(() -> false, words[0].equals("wait") ? Long.parseLong(words[1]) : pressed != null ? 0 : 300);
        return top(launched);
    }

    /** Runs the services that started (a geofence's transition): Robolectric keeps them, Android runs them. */
    private static void services() throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
        }
    }

    private static void touch(View view, int action, long after, float x, float y, boolean window) {
        // a drag goes through its window, as the screen delivers it (a list sees a row's swipe)
        int[] at = new int[2];
        if (window) {
            view.getLocationInWindow(at);
        }
        MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, at[0] + x, at[1] + y, 0);
        (window ? view.getRootView() : view).dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view a line names, in the front window that has it; a missing one is reported with the line. */
    private static View view(Activity top, String name, String text, String line) throws Exception {
        // a name of both the app's ids and android.R.id (content, text1, title) is either
        int[] id = {top.getResources().getIdentifier(name, "id", top.getPackageName()), top.getResources().getIdentifier(name, "id", "android")};
        List<View> windows = windows(top);
        windows.add(top.getWindow().getDecorView());
        for (View window : id[0] == 0 && id[1] == 0 ? new ArrayList<View>() : windows) {
            View found = find(window, id, text);
            // off screen: the window's lists scrolled through their rows
            List<View> lists = new ArrayList<>();
            lists(window, lists);
            for (View list : lists) {
                int count = list instanceof AbsListView ? ((AbsListView) list).getCount()
                        : ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount();
                for (int i = 0; found == null && i < count; i++) {
                    if (list instanceof AbsListView) {
                        ((AbsListView) list).setSelection(i);
                    } else {
                        ((RecyclerView) list).scrollToPosition(i);
                    }
                    Launcher.waitFor(() -> false, 40);
                    found = find(window, id, text);
                }
            }
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no view " + line.trim() + " on " + top.getClass().getName());
    }

    /** The shown windows over the activity in front (its dialogs, popup windows, bottom sheets), the front one first. */
    static List<View> windows(Activity top) throws Exception {
        List<View> windows = new ArrayList<>();
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        for (View window : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            // a decor view's context is the window's own (DecorContext): its owner is its window's context
            Context owner = window.getClass().getSimpleName().equals("DecorView")
                    ? ReflectionHelpers.<android.view.Window>getField(window, "mWindow").getContext() : window.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (window != ((owner instanceof Activity) ? ((Activity) owner).getWindow().getDecorView() : null) && window.isShown()
                    && (owner == top || !(owner instanceof Activity))) {
                windows.add(0, window);
            }
        }
        return windows;
    }

    private static void lists(View view, List<View> lists) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof AbsListView || view instanceof RecyclerView) {
            lists.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    /** The shown view of that id; with text, the one showing the text inside it, or it in the list row that holds the text. */
    private static View find(View view, int[] id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id[0] || view.getId() == id[1]) {
            View found = text == null ? view : shows(view, text);
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView || row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            if (found == null && row.getParent() instanceof View && shows(row, text) != null) {
                found = view;
            }
            if (found != null) {
                return found;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view in view showing the text. */
    private static View shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shows(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The WebView's shadow in the start: the page's answers to native's reads (evaluateJavascript), set by js lines. */
    @Implements(WebView.class)
    public static class PageAnswers extends ShadowWebView {
        static final Map<String, String> answers = new HashMap<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            String answer = answers.get(script);
            if (callback != null && answer != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
            }
        }
    }
}
