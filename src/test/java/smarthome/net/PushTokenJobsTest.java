package smarthome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** The page's push ids: Firebase starts from the app's options; with no Play services the token request fails. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenJobsTest {

    /** getDeviceID and getPhoneIds answer 200 with an empty phone id, the app id and the Firebase project. */
    @Test
    public void pageGetsItsIdsWithoutAToken() throws Exception {
        Activity activity = Launcher.launch();
        SharePreferenceUtils.setPrefString(activity, "APP_ID", "app-7");
        PageStandIn page = new PageStandIn(activity);

        String answer = page.call("System", "getDeviceID", new JSONObject());
        assertNotNull("getDeviceID answered", answer);
        JSONObject device = new JSONObject(answer);
        assertEquals(200, device.getInt("code"));
        assertEquals("", device.getString("phoneId"));
        assertEquals("app-7", device.getString("appid"));

        answer = page.call("System", "getPhoneIds", new JSONObject());
        assertNotNull("getPhoneIds answered", answer);
        JSONObject ids = new JSONObject(answer).getJSONObject("data");
        assertEquals("", ids.getString("phoneId"));
        assertEquals("smarthome-app", ids.getString("projectId"));
        assertEquals(2, ids.getInt("os"));
    }
}
