package smarthome.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.dailylight.DailyLightWidget_2_2;
import com.garnorex.widget.dailylight.DailyLightWidget_4_1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthome.Launcher;
import smarthome.WidgetHost;
import standin.WidgetCloudServer;

/** Daily light widgets 2x2 and 4x1: configure a room or device with actions, show them, run an action. */
@RunWith(RobolectricTestRunner.class)
public class DailyLightJobsTest {

    private WidgetCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = WidgetCloudServer.start();
        // Room r1, "Living", belongs to group g1 and holds d1 "Lamp" and d2 "Desk", both in house
        // h1.
        cloud.room("h1", "r1", "Living", "g1").device("h1", "d1", "Lamp", "r1", 0).device("h1", "d2", "Desk", "r1", 0);
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        // The URL, house and token are stored per test; signedOutConfiguration overwrites the
        // token with an empty one.
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        WidgetHost.newRouter();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** 2x2: room "Living" with On and Off; labels 1 and 2 shown; tapping Off runs it on the room's group. */
    @Test
    public void configureRoomAndRunAction() throws Exception {
        int id = WidgetHost.bind(DailyLightWidget_2_2.class);
        // configure yields the configuration activity for this widget id once it is running.
        Activity config = WidgetHost.configure(WidgetHost.configuration(DailyLightWidget_2_2.class), id).get();
        View screen = config.getWindow().getDecorView();
        WidgetHost.tapIn(screen, "Where", "select_tv");
        WidgetHost.tapText(WidgetHost.dialog(), "Room");
        WidgetHost.tapIn(screen, "Target", "select_tv");
        Launcher.waitFor(() -> WidgetHost.dialog().findViewById(com.garnorex.widget.R.id.room_recyclerview) != null, 5000);
        View rooms = WidgetHost.dialog();
        WidgetHost.tapIn(rooms, "Living", "check_box");
        WidgetHost.tapText(rooms, "Done");
        WidgetHost.tapIn(screen, "Actions", "select_tv");
        View actions = WidgetHost.dialog();
        WidgetHost.tapIn(actions, "on", "check_box");
        WidgetHost.tapIn(actions, "Off", "check_box");
        WidgetHost.tapText(actions, "Done");
        // Back from a complete configuration finishes the activity with RESULT_OK, which tells the
        // host the widget was set up.
        config.onBackPressed();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(config).getResultCode());

        assertEquals("Living", WidgetHost.text(id, "tv_title"));
        assertEquals("on", WidgetHost.text(id, "tv_action"));
        assertEquals("Off", WidgetHost.text(id, "tv2_action"));
        // Lamp is switched on first so that Off visibly changes it to 0.
        cloud.device("h1", "d1").onOff = 1;
        WidgetHost.tap(id, "action2_layout");
        assertTrue(Launcher.waitFor(() -> cloud.device("h1", "d1").lastAction == 2, 5000));
        assertEquals(0, cloud.device("h1", "d1").onOff);
        // Desk also received action 2, so the action ran on every device of the room, not just the
        // one checked.
        assertEquals(2, cloud.device("h1", "d2").lastAction);
    }

    /** 4x1: device "Desk" with Brighter; tapping it runs the action on that device alone. */
    @Test
    public void configureDeviceAndRunAction() throws Exception {
        int id = WidgetHost.bind(DailyLightWidget_4_1.class);
        Activity config = WidgetHost.configure(WidgetHost.configuration(DailyLightWidget_4_1.class), id).get();
        View screen = config.getWindow().getDecorView();
        WidgetHost.tapIn(screen, "Where", "select_tv");
        WidgetHost.tapText(WidgetHost.dialog(), "Device");
        WidgetHost.tapIn(screen, "Target", "select_tv");
        Launcher.waitFor(() -> WidgetHost.dialog().findViewById(com.garnorex.widget.R.id.room_recyclerview) != null, 5000);
        View devices = WidgetHost.dialog();
        WidgetHost.tapIn(devices, "Desk", "check_box");
        WidgetHost.tapText(devices, "Done");
        WidgetHost.tapIn(screen, "Actions", "select_tv");
        View actions = WidgetHost.dialog();
        WidgetHost.tapIn(actions, "Brighter", "check_box");
        WidgetHost.tapText(actions, "Done");
        // This time the toolbar's back button closes the configuration; the widget must still be
        // filled in.
        config.findViewById(com.garnorex.widget.R.id.iv_back).performClick();

        assertEquals("Desk", WidgetHost.text(id, "tv_title"));
        assertEquals("Brighter", WidgetHost.text(id, "tv1_action"));
        WidgetHost.tap(id, "action1_layout");
        // Brighter reaches Desk as action 4.
        assertTrue(Launcher.waitFor(() -> cloud.device("h1", "d2").lastAction == 4, 5000));
        // Lamp's lastAction stays 0, so a device target runs the action on that device alone.
        assertEquals(0, cloud.device("h1", "d1").lastAction);
    }

    /** Not signed in: the configuration closes at once and the widget shows the sign-in view. */
    @Test
    public void signedOutConfiguration() throws Exception {
        // An empty access token counts as signed out.
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "accessToken", "");
        int id = WidgetHost.bind(DailyLightWidget_2_2.class);
        Activity config = WidgetHost.configure(WidgetHost.configuration(DailyLightWidget_2_2.class), id).get();
        assertTrue(config.isFinishing());
        assertTrue(WidgetHost.shown(id, "sign_in_view"));
        // The light info layout stays hidden while the sign-in view is shown.
        assertFalse(WidgetHost.shown(id, "light_info_layout"));
    }
}
