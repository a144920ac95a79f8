/*
 * Runs the 4x1 scene widget against a local WidgetCloudServer that holds three scenes in house h1.
 * setUp points the app's stored prefs (server URL, house, token) at that server before any widget
 * is bound, and tearDown stops it. Both tests begin with configure, which binds a widget, runs its
 * configuration activity and checks the resulting slots. They then drive the widget either by taps
 * or by JSON messages sent through a PageStandIn on a launched activity, and poll the widget's
 * views and the server's records with Launcher.waitFor.
 */
package smarthome.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.scene.widget.SceneWidget_4_1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthome.Launcher;
import smarthome.PageStandIn;
import smarthome.WidgetHost;
import standin.WidgetCloudServer;

/** Scene widget 4x1: configure, run a scene; the page's reload drops deleted scenes, its loginUpdate re-renders. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    private WidgetCloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = WidgetCloudServer.start();
        // Scene ids 1 to 3 are what sceneRuns and removeScene take below, and the names are what
        // the slot texts are compared with.
        cloud.scene("h1", 1, "Morning", "good_morning").scene("h1", 2, "Party", "party").scene("h1", 3, "Night", "good_night");
        app = RuntimeEnvironment.getApplication();
        // A blank token in these prefs gives the sign-in view, as the loginUpdate test shows.
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        WidgetHost.newRouter();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        cloud.stop();
    }

    /** First configuration checks the first scenes; "Night" unchecked; tapping "Party" runs it and shows the result. */
    private int configure() throws Exception {
        int id = WidgetHost.bind(SceneWidget_4_1.class);
        Activity config = WidgetHost.configure(WidgetHost.configuration(SceneWidget_4_1.class), id).get();
        // The check boxes exist only once the scene list has loaded, which the progress bar going
        // GONE marks; the wait's result is not asserted, so a timeout shows up as a failed tap or
        // assertion.
        Launcher.waitFor(() -> config.findViewById(R.id.progressLoadingBar).getVisibility() == View.GONE, 5000);
        // With Night unchecked, Morning and Party fill slots 1 and 2 and slot 3 stays hidden.
        WidgetHost.tapIn(config.getWindow().getDecorView(), "Night", "check_box");
        config.findViewById(R.id.iv_back).performClick();
        assertTrue(config.isFinishing());
        assertEquals("Morning", WidgetHost.text(id, "scene_name_tv1"));
        assertEquals("Party", WidgetHost.text(id, "scene_name_tv2"));
        assertFalse(WidgetHost.shown(id, "layout_scene3"));
        return id;
    }

    @Test
    public void configureAndRunScene() throws Exception {
        int id = configure();
        // Slot 2 holds Party (scene id 2), so one run of scene 2 must be recorded; the text shows
        // the result and then returns to the name within 3 seconds.
        WidgetHost.tap(id, "layout_scene2");
        assertTrue(Launcher.waitFor(() -> "success".equals(WidgetHost.text(id, "scene_name_tv2")), 5000));
        assertEquals(1, cloud.sceneRuns(2));
        assertTrue(Launcher.waitFor(() -> "Party".equals(WidgetHost.text(id, "scene_name_tv2")), 3000));

        cloud.failing(true);
        WidgetHost.tap(id, "layout_scene1");
        assertTrue(Launcher.waitFor(() -> "Failed".equals(WidgetHost.text(id, "scene_name_tv1")), 5000));
        // The failing server records no run for scene 1.
        assertEquals(0, cloud.sceneRuns(1));
    }

    /** The page's WidgetExtension calls: reload drops the scene deleted in the cloud; loginUpdate after logout shows sign-in. */
    @Test
    public void pageReloadAndLoginUpdate() throws Exception {
        int id = configure();
        Activity activity = Launcher.launch();
        // The token is set again after the launch, so the reload below runs signed in.
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        PageStandIn page = new PageStandIn(activity);
        cloud.removeScene("h1", 1);
        // With scene 1 gone and Night still unchecked, Party moves up into slot 1 and slot 2
        // hides.
        page.send(new JSONObject().put("handlerName", "WidgetExtension").put("action", "reload").put("callbackId", "w1").toString());
        assertTrue(Launcher.waitFor(() -> "Party".equals(WidgetHost.text(id, "scene_name_tv1")), 5000));
        assertFalse(WidgetHost.shown(id, "layout_scene2"));

        // The token is cleared before loginUpdate, so the re-render finds the user signed out.
        SharePreferenceUtils.setPrefString(app, "accessToken", "");
        page.send(new JSONObject().put("handlerName", "WidgetExtension").put("action", "loginUpdate").put("callbackId", "w2").toString());
        assertTrue(Launcher.waitFor(() -> WidgetHost.shown(id, "sign_in_view"), 5000));
        assertFalse(WidgetHost.shown(id, "scene_content_layout"));
    }
}
