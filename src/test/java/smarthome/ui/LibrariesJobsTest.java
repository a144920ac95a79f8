/*
 * Sends the page's System/initThirdPartyLibraries message with the user id and web version already
 * in preferences. It then checks through Robolectric's ShadowLog that the Crashlytics and
 * Analytics tags logged the expected lines, and that hasAgree was saved as true.
 */
package smarthome.ui;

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

/** The libraries that wait for the user's consent (System.initThirdPartyLibraries). */
@RunWith(RobolectricTestRunner.class)
public class LibrariesJobsTest {

    /** Consent starts crash reporting: Crashlytics and Analytics get the signed-in user and the web version. */
    @Test
    public void consentStartsCrashReportingForTheUser() throws Exception {
        Activity activity = Launcher.launch();
        // The preferences are written before the message is sent, so the init can read them.
        SharePreferenceUtils.setPrefString(activity, "userId", "u-42");
        SharePreferenceUtils.setPrefString(activity, "WEB_VERSION", "3.1.0");
        new PageStandIn(activity).send(new JSONObject().put("handlerName", "System").put("action", "initThirdPartyLibraries")
                .put("callbackId", "c1").put("data", new JSONObject()).toString());

        // Polls for up to 5 s for the first line. The remaining checks run once it is present.
        assertTrue("crash reports carry the user", Launcher.waitFor(() -> logged("Crashlytics", "user id: u-42"), 5000));
        assertTrue(logged("Crashlytics", "key userName: u-42"));
        assertTrue(logged("Crashlytics", "key WEB_VERSION: 3.1.0"));
        assertTrue(logged("Crashlytics", "collection enabled: true"));
        assertTrue(logged("Analytics", "user id: u-42"));
        assertTrue(SharePreferenceUtils.getPrefBoolean(activity, "hasAgree", false));
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches the whole message exactly, not a substring.
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }
}
