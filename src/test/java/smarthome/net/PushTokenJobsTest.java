package smarthome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** The page's push ids (Firebase starts from the app's options; with no Play services the token request fails) and the Zendesk help. */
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

    /** Zendesk.openZendesk opens the help (no SDK here: the open is reported) and answers 200. */
    @Test
    public void helpOpens() throws Exception {
        PageStandIn page = new PageStandIn(Launcher.launch());
        assertEquals(200, new JSONObject(page.call("Zendesk", "openZendesk", new JSONObject())).getInt("code"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ELK")) {
            reported |= item.msg.contains("LdsZendesk") && item.msg.contains("open help");
        }
        assertTrue("help open reported", reported);
        assertEquals(-1, new JSONObject(page.call("Zendesk", "closeZendesk", new JSONObject())).getInt("code"));
    }
}
