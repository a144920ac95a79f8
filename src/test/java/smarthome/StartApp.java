package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.foundation.VirtualMesh;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;

import java.io.File;
import java.io.FileOutputStream;

import standin.LogServer;
import standin.MeshCloudServer;

/**
 * The README's start: launches the app under Robolectric as Android does (the Application from the
 * manifest, then the launcher activity), waits for the page to load, writes a screenshot of the top
 * activity to target/start.png and prints its view tree. With -Dcalls=FILE it plays the page calls of
 * FILE through the bridge and prints what native sends back to the page, and plays the user's actions
 * on native screens (see {@link PageStandIn}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the cloud the start talks to: the mesh's stand-in with house "h1" (it offers no release to the upgrade check)
        Application app = RuntimeEnvironment.getApplication();
        MeshCloudServer cloud = MeshCloudServer.start();
        cloud.house("h1");
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        // the developers' log server that the debug tools upload logs to
        SharePreferenceUtils.setPrefString(app, "logServer", LogServer.start().url());
        // a camera (cam1, "Front door") streaming the shipped clip, in the cloud's camera list: page push IPC.live opens it
        smarthome.camera.CameraStandIn.start();
        // Bluetooth on and permitted, two unprovisioned virtual lights in range
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the music rhythm's microphone (Robolectric's AudioRecord hears silence)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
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
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot " + out.getAbsolutePath());
        System.out.println("== view tree");
        print(root, "");
    }

    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                id = " #" + view.getId();
            }
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + visibility + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
