/*
 * Runs the security widget against a local server whose house h1 starts in "stay" mode. Icons are
 * compared by the drawable resource they were created from: the active mode shows its plain
 * drawable, and the other modes show the "_n" variant. The test switches to away, checks the text,
 * icons and server state, then taps disarm with the server failing and checks that the icons still
 * show away.
 */
package smarthome.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.security.SecurityWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthome.Launcher;
import smarthome.WidgetHost;
import standin.WidgetCloudServer;

/** Security widget: shows the house's arm mode and changes it (off/stay/away). */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    private WidgetCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = WidgetCloudServer.start();
        cloud.security("h1", "stay");
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.setPrefString(app, "httpServer", cloud.url());
        SharePreferenceUtils.setPrefString(app, "houseId", "h1");
        SharePreferenceUtils.setPrefString(app, "accessToken", "token1");
        WidgetHost.newRouter();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static int icon(int widgetId, String idName) {
        // Reads, through the Robolectric shadow, the resource id the ImageView's current drawable
        // was made from.
        return shadowOf(((ImageView) WidgetHost.find(widgetId, idName)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showAndChangeMode() throws Exception {
        int id = WidgetHost.bind(SecurityWidget.class);
        WidgetHost.update(SecurityWidget.class, id);
        // The mode loads asynchronously after the update, so the stay icon is polled for rather
        // than read at once.
        assertTrue(Launcher.waitFor(() -> icon(id, "security_stay_image_iv") == R.drawable.security_stay, 5000));
        assertEquals(R.drawable.security_away_n, icon(id, "security_away_image_iv"));

        // The label is saved before the tap, because the text is swapped for "success" and then
        // restored to this value.
        String away = WidgetHost.text(id, "security_away_tv");
        WidgetHost.tap(id, "Away_item_layout");
        // the result shows in the mode's text, then its label returns
        assertTrue(Launcher.waitFor(() -> WidgetHost.text(id, "security_away_tv").equals("success"), 5000));
        assertTrue(Launcher.waitFor(() -> WidgetHost.text(id, "security_away_tv").equals(away), 3000));
        assertTrue(Launcher.waitFor(() -> icon(id, "security_away_image_iv") == R.drawable.security_away, 5000));
        assertEquals("away", cloud.security("h1"));
        assertEquals(R.drawable.security_stay_n, icon(id, "security_stay_image_iv"));

        // a failed request keeps the mode
        cloud.failing(true);
        WidgetHost.tap(id, "disarm_item_layout");
        // Waits until at least three requests in all are recorded, which includes those made
        // earlier in the test. The next line then waits a fixed 500 ms, a waitFor whose condition
        // never holds, so that any late view update lands before the icons are read.
        assertTrue(Launcher.waitFor(() -> cloud.requests().size() >= 3, 5000));
        Launcher.waitFor(() -> false, 500);
        // Away is still the active icon and off still shows its "_n" variant after the failed
        // disarm.
        assertEquals(R.drawable.security_away, icon(id, "security_away_image_iv"));
        assertEquals(R.drawable.security_off_n, icon(id, "security_off_image_iv"));
    }
}
