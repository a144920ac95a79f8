package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import com.garnorex.base.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** The page's Navigator and TabBar calls and its alert dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorJobsTest {

    /** info tells the top page; pop to tabBar.Shop shows the shop over the page, a push of a web page returns to it. */
    @Test
    public void navigatorSwitchesBetweenShopAndThePage() throws Exception {
        Activity activity = Launcher.launch();
        View mainPage = activity.findViewById(R.id.js_bridge_web_view);
        PageStandIn page = new PageStandIn(activity);

        JSONObject info = new JSONObject(page.call("Navigator", "info", new JSONObject()));
        assertEquals(200, info.getInt("code"));
        assertTrue(info.getJSONObject("data").has("type"));

        page.send("{\"handlerName\":\"Navigator\",\"action\":\"pop\",\"data\":{\"page\":\"tabBar.Shop\"}}");
        Launcher.waitFor(() -> mainPage.getVisibility() == View.GONE, 2000);
        assertEquals(View.GONE, mainPage.getVisibility());

        page.pageCalls();
        page.send("{\"handlerName\":\"Navigator\",\"action\":\"push\",\"data\":{\"page\":\"web.device\"}}");
        // the main page comes back 300 ms after the push
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, mainPage.getVisibility());
        List<JSONObject> calls = page.pageCalls();
        assertEquals("push", calls.get(0).getString("action"));
        assertEquals("web.device", calls.get(0).getJSONObject("data").getString("page"));
    }

    /** alertView shows the dialog; the button the user taps comes back to the page; dismissDialogs closes it. */
    @Test
    public void alertAnswersTheButtonTheUserTaps() throws Exception {
        // Bluetooth on: else the mesh's enable-Bluetooth dialog shows at start
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        String alert = "{\"style\":\"Center\",\"title\":\"Delete\",\"msg\":\"Delete the light?\",\"alerts\":[\"Cancel\",\"Delete\"],"
                + "\"alertsColor\":\"\",\"buttonColor\":[\"#333333\",\"#FF0000\"],\"buttonBackgroundColor\":[\"#FFFFFF\",\"#FFFFFF\"]}";

        page.send("{\"handlerName\":\"System\",\"action\":\"alertView\",\"callbackId\":\"alert_1\",\"data\":" + alert + "}");
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sure_btn_tv).performClick();
        Launcher.waitFor(() -> answer("alert_1") != null, 2000);
        assertEquals(1, new JSONObject(answer("alert_1")).getJSONObject("data").getInt("buttonIndex"));
        assertFalse(dialog.isShowing());

        page.send("{\"handlerName\":\"System\",\"action\":\"alertView\",\"callbackId\":\"alert_2\",\"data\":" + alert + "}");
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() != dialog, 2000);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        page.send("{\"handlerName\":\"System\",\"action\":\"dismissDialogs\",\"data\":{}}");
        Launcher.waitFor(() -> !second.isShowing(), 2000);
        assertFalse(second.isShowing());
    }

    /** TabBar answers an action it does not know with an error (the tree names no TabBar action). */
    @Test
    public void tabBarActionsAreAnsweredWithAnError() throws Exception {
        Activity activity = Launcher.launch();
        String answer = new PageStandIn(activity).call("TabBar", "unknown", new JSONObject());
        assertNotNull(answer);
        assertEquals(-1, new JSONObject(answer).getInt("code"));
    }

    /** The page's answer with callback id id, or null. */
    private static String answer(String id) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
            if (item.msg.startsWith("to page: ")) {
                try {
                    JSONObject m = new JSONObject(item.msg.substring("to page: ".length()));
                    if (id.equals(m.optString("responseId"))) {
                        return String.valueOf(m.opt("responseData"));
                    }
                } catch (Exception ignored) {
                    // not a bridge message
                }
            }
        }
        return null;
    }
}
