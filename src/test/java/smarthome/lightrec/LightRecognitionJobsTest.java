/*
 * Tests light recognition through the page's LightRecognition handler. The screens involved are
 * the capture screen, the shape history and the camera debug screen. frames draws the camera's
 * pictures as PNG files in a temporary folder and puts that folder's path in the "cameraFrames"
 * system property, which the capture reads. tearDown clears the property again. Each test starts a
 * DevicePropertyServer as the cloud and stores its address under "httpServer". open grants the
 * camera and answers the page's open with the capture screen in front. pageCall and answer read
 * what the app sent the page: the calls from PageStandIn, and the replies from the WVJBWebView
 * log.
 */
package smarthome.lightrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceimpl.lightrecognition.camera.CameraSettings;

import com.garnorex.serviceimpl.lightrecognition.LightRecognitionActivity;
import com.garnorex.serviceimpl.lightrecognition.R;
import com.garnorex.serviceimpl.lightrecognition.fragment.ShapeConfirmFragment;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;
import smarthome.PhoneStandIn;
import smarthome.ui.CoreActivity;
import standin.DevicePropertyServer;

/** Light recognition from the page: open, capture and recognise the LEDs, confirm and apply, history, camera debug. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightRecognitionJobsTest {

    /**
     * JUnit deletes the folder after each test, so the frames that one test draws are gone by the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private DevicePropertyServer cloud;

    @Before
    public void setUp() throws Exception {
        // The shape history and the apply both go to this server, whose address is stored before
        // any screen opens.
        cloud = DevicePropertyServer.start(null);
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
    }

    @After
    public void tearDown() {
        cloud.stop();
        // Otherwise the property would still name a deleted folder in the next test.
        System.clearProperty("cameraFrames");
    }

    /** open with the camera denied: the page gets code -1 and no screen opens. */
    @Test
    public void openDeniedAnswersThePage() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        page.send(new JSONObject().put("handlerName", "LightRecognition").put("action", "open").put("callbackId", "lr1")
                .put("data", new JSONObject().put("deviceId", "d1")).toString());
        Launcher.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 2000);
        // Robolectric shows no permission dialog, so the denial is delivered by calling the result
        // method with the request code that was asked for.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Launcher.waitFor(() -> false, 200);
        // The reply to callback "lr1" is read back from the bridge's log.
        JSONObject answer = answer(page, "lr1");
        assertEquals(-1, answer.getInt("code"));
        assertEquals("no screen opened", activity, PageStandIn.top(activity));
    }

    /** open, capture two pictures of 4 dots (of 6 expected: at least half), the second moved: aligned onto the first, the 4 points found; the effect and apply reach the page and the cloud. */
    @Test
    public void openCaptureRecogniseAndApply() throws Exception {
        // Two pictures, so they are grey with strokes, and the second one is shifted by 16,12 px.
        frames(2, new float[][]{{0.25f, 0.25f}, {0.75f, 0.25f}, {0.25f, 0.75f}, {0.75f, 0.75f}});
        Activity main = Launcher.launch();
        PageStandIn page = new PageStandIn(main);
        // 6 LEDs expected and 2 pictures. The 4 dots found are at least half of 6, so they are
        // accepted.
        LightRecognitionActivity screen = open(main, page, 6, 2);

        assertTrue("recognised", Launcher.waitFor(() -> screen.getRecognitionResult() != null
                && shown(screen) instanceof ShapeConfirmFragment, 15000));
        List<float[]> points = screen.getRecognitionResult().getPoints();
        assertEquals(4, screen.getRecognitionResult().getLedCount());
        assertEquals(4, points.size());
        // The first point is the top-left dot and the fourth the bottom-right. Both match the
        // first picture's places, so the shifted second picture was aligned onto the first.
        assertEquals(0.25f, points.get(0)[0], 0.01f);
        assertEquals(0.25f, points.get(0)[1], 0.01f);
        assertEquals(0.75f, points.get(3)[0], 0.01f);
        assertEquals(0.75f, points.get(3)[1], 0.01f);
        assertEquals("3:4", screen.getRecognitionResult().getAspectRatio());

        // the page is asked for the effect of the shape; its answer starts the preview
        JSONObject ask = pageCall(page, "generateEffect");
        // The page is asked with the 4 points.
        assertEquals(4, ask.getJSONObject("data").getJSONArray("data").length());
        // The reply gives the ask's callbackId as responseId. Its rows 4, cols 3, script and
        // duration become the screen's shape model.
        page.send(new JSONObject().put("responseId", ask.getString("callbackId"))
                .put("responseData", new JSONObject().put("rows", 4).put("cols", 3).put("script", "return 0").put("duration", 50)).toString());
        assertTrue("effect config set", Launcher.waitFor(() -> screen.getShapeModel() != null, 3000));
        assertEquals("return 0", screen.getShapeModel().getScript());

        screen.findViewById(R.id.btn_apply).performClick();
        assertTrue("saved to the cloud", Launcher.waitFor(() -> !cloud.properties().isEmpty(), 5000));
        // The saved value is a JSON string holding the 4 points.
        JSONObject saved = new JSONObject(cloud.properties().get(0).getString("propertyValue"));
        assertEquals("d1", cloud.properties().get(0).getString("deviceId"));
        assertEquals(4, saved.getJSONArray("data").length());
        JSONObject shape = pageCall(page, "saveShape").getJSONObject("data");
        assertEquals("d1", shape.getString("deviceId"));
        // The fourth point's y, 0.75, reaches the page unchanged.
        assertEquals(0.75, shape.getJSONArray("data").getJSONObject(3).getDouble("y"), 0.01);
        assertTrue(screen.isFinishing());
    }

    /** Fewer than half the expected LEDs: the error and retry; a retry with enough LEDs is accepted. */
    @Test
    public void tooFewLedsShowsErrorAndRetakes() throws Exception {
        // One dot where 4 are expected: fewer than half, so the error is shown.
        frames(1, new float[][]{{0.5f, 0.5f}});
        Activity main = Launcher.launch();
        PageStandIn page = new PageStandIn(main);
        LightRecognitionActivity screen = open(main, page, 4, 1);

        View error = screen.findViewById(R.id.layout_error);
        assertTrue("error shown", Launcher.waitFor(() -> error.getVisibility() == View.VISIBLE, 15000));
        // takePictureCount is 1, so exactly one picture was captured before the error.
        assertEquals(1, screen.getCapturedItems().size());

        // Two dots out of 4 are exactly half, and the retry is accepted.
        frames(1, new float[][]{{0.2f, 0.5f}, {0.8f, 0.5f}});
        screen.findViewById(R.id.btn_try_again).performClick();
        assertTrue("recognised", Launcher.waitFor(() -> screen.getRecognitionResult() != null, 15000));
        assertEquals(2, screen.getRecognitionResult().getLedCount());
    }

    /** The saved shapes listed from the cloud, the second one picked and applied: the page gets its LED positions. */
    @Test
    public void historyPickAndApply() throws Exception {
        // Two shapes are stored through the cloud's own HTTP interface before the history screen
        // lists them.
        save("d1", "{\"aspectRatio\":\"3:4\",\"data\":[{\"x\":0.1,\"y\":0.2}]}");
        save("d1", "{\"aspectRatio\":\"1:1\",\"data\":[{\"x\":0.3,\"y\":0.4},{\"x\":0.5,\"y\":0.6}]}");
        Activity main = Launcher.launch();
        PageStandIn page = new PageStandIn(main);
        ARouter.getInstance().build("/lightrecognition/history").withString("deviceId", "d1").navigation(main);
        Activity history = PageStandIn.top(main);
        LinearLayout dots = history.findViewById(R.id.layout_dots);
        // One dot per saved shape, so 2 dots means both were listed.
        assertTrue("listed", Launcher.waitFor(() -> dots.getChildCount() == 2, 5000));
        ((ViewPager2) history.findViewById(R.id.viewpager_history)).setCurrentItem(1, false);
        history.findViewById(R.id.btn_apply).performClick();

        // The page gets the second shape: 1:1 with two points, the second at x 0.5.
        JSONObject applied = pageCall(page, "applyLedPositions").getJSONObject("data");
        assertEquals("1:1", applied.getString("aspectRatio"));
        assertEquals(2, applied.getJSONArray("data").length());
        assertEquals(0.5, applied.getJSONArray("data").getJSONObject(1).getDouble("x"), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertTrue(history.isFinishing());
    }

    /** The recognition screen's history button goes to the main page (route /app/main/), which gets the device; the page's apply closes the screen. */
    @Test
    public void historyOnThePageAppliesAndCloses() throws Exception {
        frames(1, new float[][]{{0.5f, 0.5f}});
        Activity main = Launcher.launch();
        PageStandIn page = new PageStandIn(main);
        LightRecognitionActivity screen = open(main, page, 1, 1);
        screen.findViewById(R.id.iv_history).performClick();
        // The started activity is taken from Robolectric's queue; it is not really opened.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("d1", pageCall(page, "updateDeviceId").getJSONObject("data").getString("deviceId"));

        // The page's apply for d1 closes the capture screen.
        assertEquals(200, new JSONObject(page.call("LightRecognition", "onHistoryBack",
                new JSONObject().put("deviceId", "d1").put("type", "apply"))).getInt("code"));
        Launcher.waitFor(() -> false, 200);
        assertTrue(screen.isFinishing());
    }

    /** ISO and shutter picked on the camera debug screen are saved and used by the next capture. */
    @Test
    public void cameraDebugSettingsUsedByNextCapture() throws Exception {
        PhoneStandIn.backCamera(app);
        // a debug build: the shake's debug tools open the camera debug screen
        app.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        Activity main = Launcher.launch();
        PageStandIn.act(main, "shake");
        Activity debug = PageStandIn.act(main, "tap btn_light_recognition_camera_debug");
        Spinner iso = debug.findViewById(R.id.spinner_iso);
        // Picks "ISO 400" by its index in the list the screen formats from the camera's supported
        // values.
        iso.setSelection(java.util.Arrays.asList(CameraSettings.formatIsoList(CameraSettings.querySupport(app).getIsoValues()).toArray()).indexOf("ISO 400"));
        debug.findViewById(R.id.btn_save_camera_config).performClick();
        assertTrue(((TextView) debug.findViewById(R.id.tv_current_config)).getText().toString().startsWith("Current(saved): ISO 400"));

        frames(1, new float[][]{{0.5f, 0.5f}});
        PageStandIn page = new PageStandIn(main);
        LightRecognitionActivity screen = open(main, page, 1, 1);
        assertTrue("recognised", Launcher.waitFor(() -> screen.getRecognitionResult() != null, 15000));
        // The trailing space after 400 keeps a value such as iso=4000 from matching.
        assertTrue(ShadowLog.getLogsForTag("CameraX").stream().anyMatch(item -> item.msg.contains("iso=400 ")));
    }

    /**
     * Posts one property of the device to the cloud. With doOutput set and a body written,
     * HttpURLConnection sends a POST, and getResponseCode sends it and waits for the answer.
     */
    private void save(String deviceId, String value) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(cloud.url() + "/device/" + deviceId + "/property").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("propertyName", "LightRecognition").put("propertyValue", value)
                .toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    /**
     * Grants the camera, so open goes straight to the capture screen, and asks for leds LEDs from
     * pictures pictures.
     */
    private LightRecognitionActivity open(Activity main, PageStandIn page, int leds, int pictures) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String answer = page.call("LightRecognition", "open", new JSONObject().put("deviceId", "d1")
                .put("aspectRatio", "3:4").put("ledDetectCount", leds).put("takePictureCount", pictures));
        assertEquals(200, new JSONObject(answer).getInt("code"));
        Activity top = PageStandIn.top(main);
        assertTrue(top instanceof LightRecognitionActivity);
        return (LightRecognitionActivity) top;
    }

    /**
     * The camera's pictures: a dark 300x400 picture with a bright dot at each point; when more than one, a grey
     * one with dark strokes (features to align by), each next picture moved by 16,12 px.
     */
    private void frames(int pictures, float[][] dots) throws Exception {
        // Pictures are named frame1.png, frame2.png and so on.
        File dir = folder.newFolder();
        for (int i = 0; i < pictures; i++) {
            Bitmap frame = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Paint paint = new Paint();
            // A single picture is dark throughout, so only the white dots are bright. Several
            // pictures get a lighter grey, so the dark strokes stand out as features to align by.
            canvas.drawColor(pictures == 1 ? Color.rgb(10, 10, 12) : Color.rgb(60, 60, 64));
            // Shifts everything drawn after this line, dots included, by 16·i, 12·i px. For
            // example, the dot at 0.25, 0.25 of picture 2 (i = 1) lands at 91, 112 instead of 75,
            // 100.
            canvas.translate(16 * i, 12 * i);
            paint.setColor(Color.rgb(10, 10, 12));
            paint.setStrokeWidth(2);
            // A fresh generator with seed 1 for each picture gives every picture the same 60
            // strokes. The pictures then differ only by the shift.
            java.util.Random strokes = new java.util.Random(1);
            for (int s = 0; pictures > 1 && s < 60; s++) {
                int x = strokes.nextInt(300);
                int y = strokes.nextInt(400);
                // Each stroke's end is up to 30 px from its start in x and in y.
                canvas.drawLine(x, y, x + strokes.nextInt(61) - 30, y + strokes.nextInt(61) - 30, paint);
            }
            paint.setColor(Color.WHITE);
            for (float[] dot : dots) {
                // Dots are 6 px in radius, placed at the fractions given times 300 and 400.
                canvas.drawCircle(dot[0] * 300, dot[1] * 400, 6, paint);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "frame" + (i + 1) + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.setProperty("cameraFrames", dir.getPath());
    }

    private static Object shown(LightRecognitionActivity screen) {
        // The fragment now in the screen's container, which tells the capture step from the
        // confirm step.
        return screen.getSupportFragmentManager().findFragmentById(com.garnorex.serviceimpl.lightrecognition.R.id.fragment_container);
    }

    /**
     * Waits up to 3 s for a LightRecognition call with this action. If there are several, the last
     * one is returned.
     */
    private static JSONObject pageCall(PageStandIn page, String action) throws Exception {
        JSONObject[] found = new JSONObject[1];
        Launcher.waitFor(() -> {
            for (JSONObject call : page.pageCalls()) {
                if ("LightRecognition".equals(call.optString("handlerName")) && action.equals(call.optString("action"))) {
                    found[0] = call;
                }
            }
            return found[0] != null;
        }, 3000);
        assertNotNull("page called " + action, found[0]);
        // "data" arrives as a JSON string and is replaced in place by the parsed object, so
        // callers can use getJSONObject("data").
        if (found[0].opt("data") instanceof String) {
            found[0].put("data", new JSONObject(found[0].getString("data")));
        }
        return found[0];
    }

    private static JSONObject answer(PageStandIn page, String id) throws Exception {
        // the answers are in the messages to the page
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
            if (item.msg.startsWith("to page: ") && item.msg.contains("\"responseId\":\"" + id + "\"")) {
                // The text after "to page: " (9 characters) is the message. Its responseData is
                // itself a JSON string, so it is parsed a second time.
                return new JSONObject(new JSONObject(item.msg.substring(9)).getString("responseData"));
            }
        }
        throw new AssertionError("no answer to " + id);
    }
}
