package smarthome.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.devices.activity.DeviceConfiguration_1_1_Activity;
import com.garnorex.widget.devices.widget.DeviceWidget_1_1;
import com.garnorex.widget.devices.widget.DeviceWidget_4_1;
import com.garnorex.widget.sp.AppWidgetPreferences;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthome.Launcher;
import smarthome.WidgetHost;
import standin.WidgetCloudServer;

/** Device widgets: configure, show state, switch a device; reload from the cloud; failures. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private WidgetCloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = WidgetCloudServer.start();
        cloud.room("h1", "r1", "Living", "g1").device("h1", "d1", "Lamp", "r1", 0).device("h1", "d2", "Desk", "r1", 0);
        app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        WidgetHost.newRouter();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private Activity configure(Class<?> provider, int id, String... devices) throws Exception {
        Activity config = WidgetHost.configure(WidgetHost.configuration(provider), id).get();
        View screen = config.getWindow().getDecorView();
        String box = provider == DeviceWidget_1_1.class ? "check_radiobutton" : "check_box";
        Launcher.waitFor(() -> config.findViewById(R.id.progressLoadingBar).getVisibility() == View.GONE, 5000);
        for (String device : devices) {
            WidgetHost.tapIn(screen, device, box);
        }
        config.findViewById(R.id.iv_back).performClick();
        assertTrue(config.isFinishing());
        return config;
    }

    /** 1x1: pick "Lamp"; its name, room and switch show; the switch turns it on in the cloud and reports success. */
    @Test
    public void singleDeviceToggle() throws Exception {
        int id = WidgetHost.bind(DeviceWidget_1_1.class);
        configure(DeviceWidget_1_1.class, id, "Lamp");
        assertEquals("Lamp", WidgetHost.text(id, "device_name_tv"));
        assertEquals("Living", WidgetHost.text(id, "device_live_room_tv"));

        WidgetHost.tap(id, "device_onoff_btn");
        assertTrue(Launcher.waitFor(() -> "success".equals(WidgetHost.text(id, "device_name_tv")), 5000));
        assertEquals(1, cloud.device("h1", "d1").onOff);
        assertTrue(Launcher.waitFor(() -> "Lamp".equals(WidgetHost.text(id, "device_name_tv")), 3000));

        // a failed request shows "Failed"
        cloud.failing(true);
        WidgetHost.tap(id, "device_onoff_btn");
        assertTrue(Launcher.waitFor(() -> "Failed".equals(WidgetHost.text(id, "device_name_tv")), 5000));
    }

    /** 4x1: two devices in their slots; a switch in slot 2; a reload drops a device deleted in the cloud, past a widget with no devices. */
    @Test
    public void multiDeviceToggleAndReload() throws Exception {
        int unconfigured = WidgetHost.bind(DeviceWidget_4_1.class);
        WidgetHost.update(DeviceWidget_4_1.class, unconfigured);
        int id = WidgetHost.bind(DeviceWidget_4_1.class);
        configure(DeviceWidget_4_1.class, id, "Lamp", "Desk");
        assertEquals("Lamp", WidgetHost.text(id, "device_name_tv1"));
        assertEquals("Desk", WidgetHost.text(id, "device_name_tv2"));
        assertFalse(WidgetHost.shown(id, "layout_3"));

        WidgetHost.tap(id, "layout_2");
        assertTrue(Launcher.waitFor(() -> cloud.device("h1", "d2").onOff == 1, 5000));
        assertTrue(Launcher.waitFor(() -> "Desk".equals(WidgetHost.text(id, "device_name_tv2")), 5000));

        // the page's reload: the device d1 is gone from the cloud
        cloud.removeDevice("h1", "d1");
        app.sendBroadcast(new Intent("com.garnorex.widget.action.RELOAD_NETWORK_DATA"));
        // the reload's views may come in more than one update, and a loaded machine is slow: wait for the last
        assertTrue(Launcher.waitFor(() -> "Desk".equals(WidgetHost.text(id, "device_name_tv1"))
                && !WidgetHost.shown(id, "layout_2"), 15000));
    }

    /** 4x1: a stored device without attributes shows with its switch, as a connected one; the switch works. */
    @Test
    public void aDeviceWithoutAttributesShows() throws Exception {
        int id = WidgetHost.bind(DeviceWidget_4_1.class);
        AppWidgetPreferences.saveWidgetDevices(app, id, List.of(Device.fromJson("{\"deviceId\":\"d1\",\"name\":\"Lamp\",\"houseId\":\"h1\"}")));
        WidgetHost.update(DeviceWidget_4_1.class, id);
        assertEquals("Lamp", WidgetHost.text(id, "device_name_tv1"));
        assertTrue(WidgetHost.shown(id, "device_onoff_btn1"));
        assertFalse(WidgetHost.shown(id, "device_offline_tv1"));

        // its switch (a state it doesn't know is taken as on) turns it off in the cloud, and the widget keeps that
        cloud.device("h1", "d1").onOff = 1;
        WidgetHost.tap(id, "layout_1");
        assertTrue(Launcher.waitFor(() -> cloud.device("h1", "d1").onOff == 0, 5000));
        assertTrue(Launcher.waitFor(() -> ((Device) AppWidgetPreferences.loadWidgetDevices(app, id).get(0)).attr != null, 5000));
        assertEquals("0", ((Device) AppWidgetPreferences.loadWidgetDevices(app, id).get(0)).attr.onOffValue);
    }

    /** The configuration opened without a widget id closes without loading the devices. */
    @Test
    public void configurationWithoutAWidgetIdCloses() throws Exception {
        Activity config = Robolectric.buildActivity(DeviceConfiguration_1_1_Activity.class, new Intent()).create().get();
        assertTrue(config.isFinishing());
        Launcher.waitFor(() -> false, 500);
        assertEquals(List.of(), cloud.requests());
    }

    /** Signed out: the widget shows the sign-in view. */
    @Test
    public void signedOutShowsSignIn() throws Exception {
        SharePreferenceUtils.setPrefString(app, "accessToken", "");
        int id = WidgetHost.bind(DeviceWidget_1_1.class);
        WidgetHost.update(DeviceWidget_1_1.class, id);
        assertTrue(WidgetHost.shown(id, "sign_in_view"));
        assertFalse(WidgetHost.shown(id, "device_info_layout"));
    }
}
