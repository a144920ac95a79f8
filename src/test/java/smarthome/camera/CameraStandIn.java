/*
 * Starts the camera peer that the camera tests talk to and points the app at it. It does this
 * through three stores: the ipcPeerAddress preference, the device list that MqttStandIn answers
 * with, and the capabilities kept under the product id. openLive then has the page push IPC.live
 * for that device, waits for IpcLiveActivity, and gives its SurfaceView a surface, because under
 * Robolectric nothing else would. openPlaying goes further and waits for the first frame. start
 * must run before openLive, since the live screen reads the device and address that start sets.
 */
package smarthome.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.view.View;

import com.garnorex.R;
import com.garnorex.newui.IpcLiveActivity;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.CameraPeer;
import standin.MqttStandIn;

/** The camera of the tests: its stand-in streaming the shipped clip, in the cloud's camera list; and the window's surfaces. */
public final class CameraStandIn {

    /**
     * The device id that openLive pushes. It must match the "id" of the device put in the list by
     * start.
     */
    static final String DEVICE_ID = "cam1";
    /**
     * The peer checks this password, and the device list hands the same one to the app, so the two
     * must agree.
     */
    static final String PASSWORD = "pw1";

    private CameraStandIn() {
    }

    /** The page pushes IPC.live for the camera; the live screen opens and gets its surface. */
    static Activity openLive(Activity launched) throws Exception {
        // The "data" field is itself a JSON string, the nested object's toString(), and not a JSON
        // object.
        new PageStandIn(launched).send(new JSONObject().put("handlerName", "Navigator").put("action", "push").put("callbackId", "p1")
                .put("data", new JSONObject().put("page", "IPC.live").put("params", new JSONObject().put("deviceId", DEVICE_ID)).toString())
                .toString());
        Activity[] top = new Activity[1];
        Launcher.waitFor(() -> {
            try {
                top[0] = PageStandIn.top(launched);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return top[0] instanceof IpcLiveActivity;
        }, 5000);
        if (!(top[0] instanceof IpcLiveActivity)) {
            throw new AssertionError("the live screen did not open");
        }
        // Robolectric never creates a SurfaceView's surface on its own. Without this call the live
        // screen would never get a surface to play into.
        createSurfaces(top[0], R.id.surface_view);
        return top[0];
    }

    /** Opens the live view and waits for its first frame. */
    static Activity openPlaying(Activity launched) throws Exception {
        Activity live = openLive(launched);
        LiveStateController state = live.findViewById(R.id.state_controller);
        // The state controller is hidden once the first frame arrives, so its becoming GONE within
        // 10 s counts as the first frame.
        if (!Launcher.waitFor(() -> state.getVisibility() == View.GONE, 10000)) {
            throw new AssertionError("no first frame");
        }
        return live;
    }

    /** The product's capabilities, as the app keeps them under the product id. */
    static void capabilities(JSONObject pushBean) {
        // Stored under "ipc1", the productId that start gives the device.
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "ipc1", pushBean.toString());
    }

    /** Starts the camera and points the app at it (setting ipcPeerAddress, the cloud's camera list). */
    public static CameraPeer start() throws Exception {
        // The peer streams the H.264 clip and G.711 A-law audio read from the test resources.
        CameraPeer peer = CameraPeer.start(PASSWORD, resource("camera/clip.h264"), resource("camera/clip.g711a"));
        Context app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.setPrefString(app, "ipcPeerAddress", peer.address());
        // "audioCodec" is a JSON string nested inside props, not an object.
        JSONObject props = new JSONObject().put("liveType", "TUTK").put("TurnOnOff", true).put("talkMode", "1")
                .put("networkRssi", "-50").put("micEnable", 1).put("audioCodec", "{\"rate\":8000}");
        JSONObject pushBean = new JSONObject().put("PTZ", true).put("light", true).put("siren", true);
        // The name "Front door" is what the SD card screen shows as its title.
        JSONObject camera = new JSONObject().put("id", DEVICE_ID).put("name", "Front door").put("modelId", "LK.IPC.A000100")
                .put("productId", "ipc1").put("online", true).put("p2pId", "UID-CAM1").put("account", "admin").put("password", PASSWORD)
                .put("props", props).put("pushBean", pushBean);
        MqttStandIn.ipcDevices = new JSONObject().put("devices", new JSONArray().put(camera));
        // Replaces whatever list the static field held before, so the app builds its camera list
        // anew from the device list set above.
        IpcServiceImpl.ipcDeviceList = new ArrayList<>();
        // The same pushBean object is put both in the device list and in the stored capabilities.
        capabilities(pushBean);
        return peer;
    }

    /**
     * Reads a class-path resource fully into memory in 4 KiB chunks. read returns -1 at the end,
     * which ends the loop. A missing resource makes getResourceAsStream return null, so the first
     * read throws NullPointerException.
     */
    private static byte[] resource(String name) throws Exception {
        try (InputStream in = CameraStandIn.class.getClassLoader().getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The window system gives the activity's surface views their surfaces, as Android does when they are shown. */
    public static void createSurfaces(Activity activity, int id) {
        // The view is looked up by id, so the id must name a SurfaceView in the activity's layout.
        createSurface(activity.findViewById(id));
    }

    /** The surface view gets its surface. */
    public static void createSurface(SurfaceView view) {
        // Robolectric's fake holder keeps the callbacks that the view's users registered. The
        // holder built here forwards add and remove to it, so those same callbacks are the ones
        // called below.
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        // A SurfaceTexture with texture name 0 backs the Surface handed to the callbacks.
        Surface surface = new Surface(new SurfaceTexture(0));
        SurfaceHolder holder = new SurfaceHolder() {
            @Override public void addCallback(Callback callback) { fake.addCallback(callback); }
            @Override public void removeCallback(Callback callback) { fake.removeCallback(callback); }
            // The holder cannot be drawn on: lockCanvas returns null and the size and format
            // setters do nothing. Only the Surface and its frame are given to callers.
            @Override public boolean isCreating() { return false; }
            @Override public void setType(int type) { }
            @Override public void setFixedSize(int width, int height) { }
            @Override public void setSizeFromLayout() { }
            @Override public void setFormat(int format) { }
            @Override public void setKeepScreenOn(boolean screenOn) { }
            @Override public Canvas lockCanvas() { return null; }
            @Override public Canvas lockCanvas(Rect dirty) { return null; }
            @Override public void unlockCanvasAndPost(Canvas canvas) { }
            // The frame is the view's current size, which is 0×0 if the view has not been laid out
            // yet.
            @Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
            @Override public Surface getSurface() { return surface; }
        };
        // The callbacks are copied first, so a callback that adds or removes callbacks while being
        // called does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            // surfaceCreated comes before surfaceChanged, the order in which Android calls them,
            // with the view's width and height as the size.
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }
}
