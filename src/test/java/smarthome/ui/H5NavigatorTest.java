/*
 * Checks that H5Navigator asks the page, through a Navigator/push call read back from PageStandIn,
 * to show a page. For help it then starts MainWebViewShowActivity, which shows the same WebView
 * instance as the main screen. navigateHome sends only the push and starts nothing.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.garnorex.newui.MainWebViewShowActivity;
import com.garnorex.utils.H5Navigator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** Native screens open a web page: Navigator/push to the page, then the web screen over them. */
@RunWith(RobolectricTestRunner.class)
public class H5NavigatorTest {

    @Test
    public void navigatePushesThePageAndOpensTheWebScreen() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        WebView mainWebView = Launcher.webView(activity);

        // Pushes IPC.help with the device id in params.
        H5Navigator.navigateHelp("dev1");

        List<JSONObject> calls = page.pageCalls();
        assertEquals("Navigator", calls.get(0).getString("handlerName"));
        assertEquals("push", calls.get(0).getString("action"));
        JSONObject data = calls.get(0).getJSONObject("data");
        assertEquals("IPC.help", data.getString("page"));
        assertEquals("dev1", data.getJSONObject("params").getString("deviceId"));
        // getNextStartedActivity consumes the intent, so the null check at the end only sees
        // activities started after this point.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewShowActivity.class.getName(), started.getComponent().getClassName());
        // the web screen shows the main page's web view
        Activity webScreen = Robolectric.buildActivity(MainWebViewShowActivity.class, started).setup().get();
        assertSame(mainWebView, Launcher.webView(webScreen));

        // home only tells the page
        H5Navigator.navigateHome("dev1");
        assertEquals("core.home", page.pageCalls().get(0).getJSONObject("data").getString("page"));
        // A null result here means home did not open another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
