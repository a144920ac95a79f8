/*
 * Launches the main screen with different intents and checks the System calls the page receives
 * once it has loaded. launchAndLoad keeps the activity in a field, fires onPageFinished by hand,
 * waits half a second and returns the calls PageStandIn recorded. find returns the first call with
 * the given handler and action, or fails listing every call. Preferences set before launch choose
 * the protocol and base URL for the push case.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** Launch intents (deep link, push, widget, Google Home) reach the page once it has loaded. */
@RunWith(RobolectricTestRunner.class)
public class IntentJobsTest {

    private Activity activity;

    @Test
    public void partnerDeepLinkGivesThePageItsParametersAndTheLink() throws Exception {
        // The link's query parameter deviceId shows up in the data next to the full url.
        String link = "https://applink.partner-c.example/open?deviceId=d1";
        List<JSONObject> calls = launchAndLoad(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        JSONObject data = find(calls, "System", "onUserActivityRestoration").getJSONObject("data");
        assertEquals("d1", data.getString("deviceId"));
        assertEquals(link, data.getString("url"));
    }

    @Test
    public void pbaParamsLinkGivesThePageItsParams() throws Exception {
        // pbaParams carries URL-encoded JSON, and its page field reaches the data as page.
        List<JSONObject> calls = launchAndLoad(new Intent(Intent.ACTION_VIEW,
                Uri.parse("iotsolution-scheme://open?pbaParams=" + Uri.encode("{\"page\":\"scene\"}"))));

        assertEquals("scene", find(calls, "System", "onUserActivityRestoration").getJSONObject("data").getString("page"));
    }

    @Test
    public void pushLaunchGivesThePageThePushAndLoadsTheNotifiedHouse() throws Exception {
        // Both preferences must be set before launch. The notified house is then appended to the
        // base URL as a houseId query.
        SharePreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "is_new_protocol", true);
        SharePreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "url", "https://127.0.0.1:9999/");
        List<JSONObject> calls = launchAndLoad(new Intent()
                .putExtra("push_data", "{\"title\":\"Door open\"}").putExtra("notification_houseId", "h7"));

        assertEquals("Door open", find(calls, "System", "onPushNotification").getJSONObject("data").getString("title"));
        assertEquals("https://127.0.0.1:9999/?houseId=h7", Launcher.loadedUrl(activity));
    }

    @Test
    public void widgetLaunchSendsThePageToTheWidgets() throws Exception {
        List<JSONObject> calls = launchAndLoad(new Intent().putExtra("gotoWidget", 1));

        // find throws if the call is absent, so no further assertion is needed.
        find(calls, "iOSExtension", "gotoWiget");
    }

    @Test
    public void googleHomeLaunchMarksTheAgentAndHandsOnTheAuthRequest() throws Exception {
        Intent auth = new Intent().putExtra("CLIENT_ID", "google-client").putExtra("REDIRECT_URI", "https://redirect.example/cb");
        Intent launch = new Intent("com.google.flip").putExtra("fromGoogleHome", true).putExtra("externalIntent", auth);
        launchAndLoad(launch);
        PageStandIn page = new PageStandIn(activity);
        // Runs main-looper tasks scheduled up to two seconds ahead. The checks below expect their
        // effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Marks the Google Home launch by the user agent's suffix.
        assertTrue(Launcher.webView(activity).getSettings().getUserAgentString().endsWith(" Acme GoogleHome"));
        JSONObject data = find(page.pageCalls(), "System", "onUserActivityRestoration").getJSONObject("data");
        assertEquals("google", data.getString("action"));
        assertEquals("google-client", data.getString("client_id"));
        assertEquals("https://redirect.example/cb", data.getString("redirect_uri"));
    }

    /** Launches with the intent, lets the WebView report the page loaded and returns native's calls to the page. */
    private List<JSONObject> launchAndLoad(Intent intent) throws Exception {
        activity = Launcher.launch(intent);
        PageStandIn page = new PageStandIn(activity);
        // Robolectric's WebView reports no page load by itself
        WebView webView = Launcher.webView(activity);
        // Passes the URL the activity loaded, as a real page load would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Launcher.loadedUrl(activity));
        // A never-true condition turns waitFor into a 500 ms pause for the load handling to post
        // its calls.
        Launcher.waitFor(() -> false, 500);
        return page.pageCalls();
    }

    private static JSONObject find(List<JSONObject> calls, String handler, String action) {
        for (JSONObject call : calls) {
            if (handler.equals(call.optString("handlerName")) && action.equals(call.optString("action"))) {
                return call;
            }
        }
        throw new AssertionError(handler + "/" + action + " not among " + calls);
    }
}
