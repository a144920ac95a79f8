package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;

import com.garnorex.R;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.foundation.VirtualMesh;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import smarthome.camera.CameraStandIn;

import standin.AiCloudServer;
import standin.DevicePropertyServer;
import standin.EventCloudServer;
import standin.LogServer;
import standin.MeshCloudServer;
import standin.MqttStandIn;
import standin.RhythmUdpPeer;
import standin.WidgetCloudServer;

/**
 * The README's start: launches the app under Robolectric as Android does (the Application from the
 * manifest, then the launcher activity), waits for the page to load, writes a screenshot of the top
 * activity to target/start.png and prints its view tree. With -Dcalls=FILE it plays the page calls of
 * FILE through the bridge and prints what native sends back to the page, and plays the user's actions
 * on native screens (see {@link PageStandIn}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the phone's display is the screen that the start draws (720x1280 px)
@org.robolectric.annotation.Config(qualifiers = "w720dp-h1280dp-port-mdpi", shadows = {PageStandIn.PageAnswers.class, PhoneStandIn.Places.class,
        PhoneStandIn.Networks.class, PhoneStandIn.Recognizer.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        String widget = System.getProperty("widget");
        if (widget != null && !widget.isEmpty()) {
            widget(Class.forName(widget));
            return;
        }
        // the cloud the start talks to: the mesh's stand-in with house "h1" (it offers no release to the upgrade check)
        Application app = RuntimeEnvironment.getApplication();
        MeshCloudServer cloud = MeshCloudServer.start();
        cloud.house("h1");
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        // in front of it, the device properties' stand-in (light recognition's shapes); it passes the rest on
        String properties = DevicePropertyServer.start(cloud.url()).url();
        // in front of it, the cloud's camera events and packages (the live view's banners, the event list)
        EventCloudServer events = EventCloudServer.start(properties);
        // in front of them, the AI chat's cloud (its host names resolve to 127.0.0.1: src/test/resources/hosts)
        SharePreferenceUtils.setPrefString(app, "httpServer", AiCloudServer.start(events.url()).url());
        // signed in: the app keeps its log (files/logs)
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        // the camera (light recognition): its pictures are the image files of -DcameraFrames=DIR
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the phone's back camera, with manual ISO and exposure (light recognition's camera debug screen)
        PhoneStandIn.backCamera(app);
        // the developers' log server that the debug tools upload logs to
        SharePreferenceUtils.setPrefString(app, "logServer", LogServer.start().url());
        cameras(events);
        // the window system: the live view's surface view gets its surface when the live view is shown
        app.registerActivityLifecycleCallbacks(new Surfaces());
        // Bluetooth on and permitted, two unprovisioned virtual lights in range
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the microphone (the music rhythm, the live view's talk) hears silence at its rate; the Wi-Fi lights' rhythm endpoint
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PhoneStandIn.microphone();
        RhythmUdpPeer.start();
        phone(app);
        VirtualMesh.addLight("A4C138000001");
        VirtualMesh.addLight("A4C138000002");
        // what the app knows of their features (nothing in it reads them from a device): extended
        // broadcast, mesh OTA, Lua light engine, private group control with music light shows
        for (int i = 1; i <= 2; i++) {
            DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull("A4C13800000" + i);
            info.supportMeshExtend = true;
            info.supportMeshOTA = true;
            info.meshOTAFlashMaxSize = 64 * 1024;
            info.supportLuaLightEngine = true;
            info.supportBatteryChargeRecord = true;
            info.cachePrivateGroupControlInfo.support = true;
            info.cachePrivateGroupControlInfo.supportMusicRhythmLightShow = true;
            info.cachePrivateGroupControlInfo.cloudDeviceIndex = i;
            DeviceInfoFileCacheInstance.getInstance().put("A4C13800000" + i, info);
        }
        // a debug build: a shake opens the debug tools
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity activity = Launcher.launch();
        System.out.println("== started " + activity.getClass().getName() + ", page " + Launcher.loadedUrl(activity));
        String calls = System.getProperty("calls");
        if (calls != null && !calls.isEmpty()) {
            PageStandIn.play(activity, new File(calls), System.out);
            activity = PageStandIn.top(activity);
        }
        for (JSONObject trigger : cloud.triggers()) {
            System.out.println("== cloud: geofence trigger " + trigger);
        }
        for (String command : camera.commands()) {
            if (command.contains("\"ptz\"")) {
                System.out.println("== camera: " + command);
            }
        }
        View root = activity.getWindow().getDecorView();
        // the phone as it is held (a rotate line turns it)
        boolean landscape = activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        int width = landscape ? 1280 : 720;
        int height = landscape ? 720 : 1280;
        File out = screenshot(root, width, height, "target/start.png");
        System.out.println("== screenshot " + out.getAbsolutePath());
        System.out.println("== view tree");
        WidgetHost.print(root, "", System.out);
        // the showing dialogs and popups over it, the front one first
        for (View window : PageStandIn.windows(activity)) {
            System.out.println("== window " + window.getClass().getSimpleName());
            WidgetHost.print(window, "", System.out);
        }
    }

    /**
     * -Dwidget=PROVIDER: the home screen's part. Binds a widget of the provider (cloud stand-in with house
     * "h1", signed in), runs its configuration activity (the calls file's lines act on it as on the app's
     * screens until it finishes), sends the update, then tap lines fire the widget views' PendingIntents
     * ({@code tap <id> <n>}: item n's fill-in intent through a collection view's template), and an app
     * screen a tap opens is started, later lines acting on it until it finishes; page messages launch the
     * app and play through its bridge, the widget printed after them. Fills the collection views, prints the
     * widget's view tree, writes target/widget.png and prints the requests the widget cloud received, and
     * the tree and screenshot (target/start.png) of an app screen still open.
     */
    private void widget(Class<?> provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        WidgetCloudServer cloud = WidgetCloudServer.start();
        cloud.room("h1", "r1", "Living", "g1").device("h1", "d1", "Lamp", "r1", 0).device("h1", "d2", "Desk", "r1", 1)
                .scene("h1", 1, "Morning", "good_morning").scene("h1", 2, "Party", "party").security("h1", "off");
        // the devices' pictures; in front of it, the camera events' cloud with the start's cameras (the camera-event widgets' grids)
        cloud.pictures();
        EventCloudServer events = EventCloudServer.start(cloud.url());
        cameras(events);
        SharePreferenceUtils.setPrefString(app, "httpServer", events.url());
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        WidgetHost.newRouter();
        int id = WidgetHost.bind(provider);
        Class<? extends Activity> configuration = WidgetHost.configuration(provider);
        Activity config = configuration == null ? null : WidgetHost.configure(configuration, id).get();
        String calls = System.getProperty("calls");
        java.util.List<String> lines = calls == null || calls.isEmpty() ? new java.util.ArrayList<>()
                : java.nio.file.Files.readAllLines(new File(calls).toPath());
        boolean updated = false;
        // the app's screen a widget tap opened (its lines act on it until it finishes), and the app the user opened
        Activity opened = null;
        Activity launched = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.trim().split("\\s+");
            if (config != null && !config.isFinishing()) {
                Launcher.waitFor(() -> false, 1000);
                PageStandIn.act(config, line);
                System.out.println("== configuration: " + line);
                continue;
            } else if (!updated) {
                WidgetHost.update(provider, id);
                updated = true;
            }
            if (line.trim().startsWith("{")) {
                // the user opens the app, whose page sends the message; the widget after the page's messages
                launched = launched != null ? launched : Launcher.launch();
                File page = File.createTempFile("page", ".txt");
                java.nio.file.Files.write(page.toPath(), java.util.Collections.singletonList(line));
                PageStandIn.play(launched, page, System.out);
                if (i + 1 == lines.size() || !lines.get(i + 1).trim().startsWith("{")) {
                    Launcher.waitFor(() -> false, 1500);
                    WidgetHost.fill(id);
                    screenshot(WidgetHost.view(id), 720, 480, "target/widget.png");
                    System.out.println("== widget after the page's messages");
                    WidgetHost.print(WidgetHost.view(id), "", System.out);
                }
            } else if (opened != null && !PageStandIn.top(opened).isFinishing()) {
                Activity before = PageStandIn.top(opened);
                Activity top = PageStandIn.act(opened, line);
                System.out.println("== app: " + line + (top != before ? ", top " + top.getClass().getName() : ""));
                PageStandIn.printOpens(System.out);
            } else if (parts[0].equals("tap")) {
                android.content.Intent fired;
                if (parts.length > 2) {
                    WidgetHost.fill(id);
                    fired = WidgetHost.tapItem(id, parts[1], Integer.parseInt(parts[2]));
                } else {
                    WidgetHost.tap(id, parts[1]);
                    fired = shadowOf(WidgetHost.pendingIntent(id, parts[1])).getSavedIntent();
                }
                Launcher.waitFor(() -> false, 300);
                android.content.Intent opens = shadowOf(app).getNextStartedActivity();
                System.out.println("== widget: " + line + " -> " + fired + " " + fired.getExtras()
                        + (opens == null ? "" : ", opens " + opens.getComponent().getClassName()));
                if (opens != null) {
                    // started as Android does, in front of the home screen
                    Launcher.controller = org.robolectric.Robolectric.buildActivity(
                            Class.forName(opens.getComponent().getClassName()).asSubclass(Activity.class), opens).setup();
                    opened = PageStandIn.top(Launcher.controller.get());
                }
            } else if (parts[0].equals("wait")) {
                Launcher.waitFor(() -> false, Long.parseLong(parts[1]));
            }
        }
        if (!updated) {
            WidgetHost.update(provider, id);
        }
        Launcher.waitFor(() -> false, 1500);
        WidgetHost.fill(id);
        File out = screenshot(WidgetHost.view(id), 720, 480, "target/widget.png");
        System.out.println("== widget " + provider.getName() + " #" + id + ", screenshot " + out.getAbsolutePath());
        WidgetHost.print(WidgetHost.view(id), "", System.out);
        for (String request : cloud.requests()) {
            System.out.println("== cloud: " + request);
        }
        if (opened != null && !PageStandIn.top(opened).isFinishing()) {
            Activity top = PageStandIn.top(opened);
            out = screenshot(top.getWindow().getDecorView(), 720, 1280, "target/start.png");
            System.out.println("== app " + top.getClass().getName() + ", screenshot " + out.getAbsolutePath());
            WidgetHost.print(top.getWindow().getDecorView(), "", System.out);
        }
        cloud.stop();
    }

    /** Draws the view at that size into a PNG file. */
    private static File screenshot(View root, int width, int height, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** The camera stand-in the start's cameras are at (its PTZ commands are printed at the end). */
    private static standin.CameraPeer camera;

    /**
     * The house's cameras: cam1 ("Front door") streaming the shipped clip, its SD card with two recordings of
     * the last hour; cam2 ("Backyard", low power, radar and focus) at the same camera stand-in; both in the
     * cloud's camera list and in the event cloud with their events (the codes the app maps), cam1 with newer firmware
     * to install, a package ending in 3 days, a trial to redeem and a product recommended for its model with its link
     * (country US).
     */
    private static void cameras(EventCloudServer events) throws Exception {
        long now = System.currentTimeMillis();
        camera = CameraStandIn.start();
        camera.sdRecords.addAll(java.util.Arrays.asList(now - 3_600_000L, now - 3_000_000L));
        // cam1 has newer firmware to install (the live view's upgrade prompt)
        camera.latestFirmwareOf.put("UID-CAM1", "1.1.0");
        JSONObject capabilities = new JSONObject().put("PTZ", true).put("lowPower", true).put("radar", true).put("radarRadius", 10).put("focus", true);
        MqttStandIn.ipcDevices.getJSONArray("devices").put(new JSONObject(MqttStandIn.ipcDevices.getJSONArray("devices").getJSONObject(0).toString())
                .put("id", "cam2").put("name", "Backyard").put("productId", "ipc2").put("p2pId", "UID-CAM2").put("pushBean", capabilities));
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "ipc2", capabilities.toString());
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "countryCode", "US");
        events.addCamera("cam1", "Front door");
        events.addCamera("cam2", "Backyard");
        events.addEvent("cam1", now - 2_400_000L, "Motion", "1");
        events.addEvent("cam2", now - 1_200_000L, "Sound", "0");
        events.addEvent("cam1", now - 300_000L, "Person", "4");
        events.addPackage("cam1", "pk1", now + 3 * 86_400_000L, 0);
        events.addTrial("cam1", "TRIAL1");
        // cam1's owner hasn't bought AI protection: the live view's AI item
        events.setOpItems("cam1", false, false);
        events.addProduct("LK.IPC.A000100", new JSONObject().put("name", "Solar panel").put("sku", "SP1")
                .put("url", "https://shop.example.com/products/solar-panel"));
    }

    /**
     * The phone's world: on Wi-Fi "Home" (192.168.1.20, router 192.168.1.1) with a light's open access point
     * "Lamp-1234" in range to join, at a place, a BLE device in range that accepts a connection, its external
     * storage mounted.
     */
    private static void phone(Application app) throws Exception {
        ScanResult home = ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK-CCMP][ESS]", -55, 2437);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ScanResult lamp = ShadowScanResult.newInstance("Lamp-1234", "a4:c1:38:00:00:10", "[ESS]", -48, 2412);
        shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setScanResults(java.util.Arrays.asList(home, lamp));
        PhoneStandIn.join(home, 1, "192.168.1.20");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7936);
        here.setLongitude(-122.3958);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        android.bluetooth.BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:00:09");
        shadowOf(device).setName("BLE device");
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress())));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(device, null, -50, 0));
    }

    /** Gives each live view's and multi-view tile's surface view its surface once, when it is shown. */
    private static final class Surfaces implements Application.ActivityLifecycleCallbacks {
        private final Set<View> given = new HashSet<>();

        @Override
        public void onActivityResumed(Activity activity) {
            View view = activity.findViewById(R.id.surface_view);
            if (view != null && given.add(view)) {
                new Handler(Looper.getMainLooper()).post(() -> CameraStandIn.createSurfaces(activity, R.id.surface_view));
            }
            // the multi-view's tiles: each tile's surface view gets its surface once laid out
            ViewGroup grid = activity.findViewById(R.id.multiView);
            if (grid != null && given.add(grid)) {
                grid.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        android.view.SurfaceView tile = grid.getChildAt(i).findViewById(R.id.sv_video);
                        if (given.add(tile)) {
                            new Handler(Looper.getMainLooper()).post(() -> CameraStandIn.createSurface(tile));
                        }
                    }
                });
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
