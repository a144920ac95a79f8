package smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garnorex.newui.SplicingDisActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.CameraPeer;

/** Native camera pages the page pushes (Navigator push through the camera service's processor chain). */
@RunWith(RobolectricTestRunner.class)
public class CameraPushJobsTest {

    /** IPC.splicingDistance of a known camera opens its splicing screen over the live view; an unknown one opens nothing. */
    @Test
    public void splicingDistancePushOpensItsScreen() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity launched = Launcher.launch();
            Activity live = CameraStandIn.openLive(launched);
            push(launched, "nobody");
            assertEquals(live, PageStandIn.top(launched));
            push(launched, CameraStandIn.DEVICE_ID);
            assertTrue(Launcher.waitFor(() -> top(launched) instanceof SplicingDisActivity, 3000));
            assertEquals("Front door", ((TextView) ((android.view.ViewGroup) top(launched).findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        }
    }

    /** The page's first push, IPC.splicingDistance: the camera list came with the MQTT connection, so the camera's screen opens. */
    @Test
    public void splicingDistanceAsTheFirstPushOpensItsScreen() throws Exception {
        try (CameraPeer camera = CameraStandIn.start()) {
            Activity launched = Launcher.launch();
            push(launched, CameraStandIn.DEVICE_ID);
            assertTrue(Launcher.waitFor(() -> top(launched) instanceof SplicingDisActivity, 3000));
        }
    }

    private static void push(Activity launched, String deviceId) throws Exception {
        new PageStandIn(launched).send(new JSONObject().put("handlerName", "Navigator").put("action", "push").put("callbackId", "p2")
                .put("data", new JSONObject().put("page", "IPC.splicingDistance").put("params", new JSONObject().put("deviceId", deviceId)).toString())
                .toString());
        Launcher.waitFor(() -> false, 300);
    }

    private static Activity top(Activity launched) {
        try {
            return PageStandIn.top(launched);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
