/*
 * Drives the page's System calls through PageStandIn against a launched activity and checks their
 * effects on Android state. Each call's JSON answer is read for its "code", which must be 200. The
 * effects checked are window flags and brightness, phone and app info, badge broadcasts, the float
 * view in the content frame and posted notifications. The badge test installs a fake badge
 * receiver first. The float view test reads the page calls the app makes back to the page.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** The page's System calls: screen, device and app information, badge, float view, notifications. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    /** Status bar, keyboard, brightness, phone info and app config answer the page and change the window. */
    @Test
    public void screenAndInfoActionsAnswerThePage() throws Exception {
        Activity activity = Launcher.launch();
        // APP_ID is stored before any page call, so getPhoneInfo and getAppConfig can both be
        // expected to report "app-7".
        SharePreferenceUtils.setPrefString(activity, "APP_ID", "app-7");
        PageStandIn page = new PageStandIn(activity);

        assertEquals(200, code(page.call("System", "setStatusBar", new JSONObject("{\"visible\":0}"))));
        // visible 0 must hide the status bar, which shows up as FLAG_FULLSCREEN set on the window
        // attributes.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(200, code(page.call("System", "closeKeyboard", new JSONObject())));
        assertEquals(200, code(page.call("System", "setBrightness", new JSONObject("{\"brightness\":0.3}"))));
        // The float tolerance of 0.001 allows for 0.3 not being exact in binary.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        JSONObject info = new JSONObject(page.call("System", "getPhoneInfo", new JSONObject())).getJSONObject("data");
        assertEquals(activity.getPackageName(), info.getString("packName"));
        assertEquals("app-7", info.getString("appId"));
        JSONObject config = new JSONObject(page.call("System", "getAppConfig", new JSONObject())).getJSONObject("data");
        assertEquals("app-7", config.getString("appId"));
    }

    /** setBadgeNumber sets (type 3) or lowers (type 1) the launcher's badge. */
    @Test
    public void badgeNumberReachesTheLauncher() throws Exception {
        Activity activity = Launcher.launch();
        // a launcher that shows badges
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        PageStandIn page = new PageStandIn(activity);

        assertEquals(200, code(page.call("System", "setBadgeNumber", new JSONObject("{\"type\":3,\"value\":7}"))));
        // Type 3 with value 7 sets the badge to 7; type 1 with value 2 then lowers it by 2, so the
        // latest broadcast carries 7 - 2 = 5.
        assertEquals(7, lastBadge(activity));
        page.call("System", "setBadgeNumber", new JSONObject("{\"type\":1,\"value\":2}"));
        assertEquals(5, lastBadge(activity));
    }

    /** showFloatView puts the float view over the page, a tap on it is told to the page, dismissFloatView takes it away. */
    @Test
    public void floatViewShowsTellsTapsAndGoes() throws Exception {
        Activity activity = Launcher.launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before the call lets the new float view be found by position, since it
        // is expected to be appended last, at index before.
        int before = content.getChildCount();
        PageStandIn page = new PageStandIn(activity);

        assertEquals(200, code(page.call("System", "showFloatView", new JSONObject())));
        assertEquals(before + 1, content.getChildCount());
        View floatView = content.getChildAt(before);
        // The result is dropped, so that the list read after the click is expected to hold only
        // the tap's call.
        page.pageCalls();
        floatView.performClick();
        // The condition is never true, so this only waits 200 ms for the click to reach the page.
        Launcher.waitFor(() -> false, 200);
        List<JSONObject> calls = page.pageCalls();
        assertEquals(1, calls.size());
        assertEquals("onFloatViewClick", calls.get(0).getString("action"));

        assertEquals(200, code(page.call("System", "dismissFloatView", new JSONObject())));
        // A null parent means the view was removed from the content frame, not merely hidden.
        assertNull(floatView.getParent());
    }

    /** cleanPushNotification takes the app's notifications away. */
    @Test
    public void cleanPushNotificationClearsNotifications() throws Exception {
        Activity activity = Launcher.launch();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notifying, since the builder names the "push" channel.
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(1, new Notification.Builder(activity, "push").setContentTitle("door opened")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        assertEquals(1, shadowOf(manager).size());

        assertEquals(200, code(new PageStandIn(activity).call("System", "cleanPushNotification", new JSONObject())));
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Fails with "page answered" when the page got no answer, otherwise returns the answer's
     * "code" field.
     */
    private static int code(String answer) throws Exception {
        assertNotNull("page answered", answer);
        return new JSONObject(answer).getInt("code");
    }

    /**
     * Scans the recorded broadcasts from newest to oldest and returns the badge_count of the
     * latest BADGE_COUNT_UPDATE, or -1 when none was sent. After the calls 7 then 5, it returns 5.
     */
    private static int lastBadge(Activity activity) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }
}
