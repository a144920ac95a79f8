/*
 * Covers back presses, leaving and restarting the app, logout, and the system changes native
 * reports to the page as System calls. pressBack sends a back key down and up, then pauses
 * briefly. pageLoaded fires onPageFinished by hand, because back only reaches the page after a
 * load. The is_new_protocol preference switches the back action sent from appGoBack to onBack, and
 * it is read at each press. Events are posted on the default EventBus, and their effects are
 * checked through Robolectric's shadows.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnorex.base.R;
import com.garnorex.serviceinterface.event.AppLogoutEvent;
import com.garnorex.serviceinterface.event.EnterBackgroundEvent;
import com.garnorex.serviceinterface.event.MicrophoneStateEvent;
import com.garnorex.serviceinterface.event.RecordStateEvent;
import com.garnorex.serviceinterface.event.RestartAppEvent;
import com.garnorex.serviceinterface.event.SwitchToShopTabEvent;
import com.garnorex.serviceinterface.event.SystemErrorEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** Back, exit, restart, logout and the system events native relays to the page. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleJobsTest {

    private Activity activity;

    @Test
    public void networkGpsAndForegroundChangesReachThePage() throws Exception {
        // Set before launch, as the System calls below are checked under the new protocol.
        SharePreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "is_new_protocol", true);
        activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);

        // A null active network is reported as network status 0, and disabled location as GPS
        // status 0.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Launcher.waitFor(() -> false, 100);
        // the user leaves the app (home) and comes back
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        // The calls are captured before onStart, so this list holds the background report (status
        // 2). The list read after onStart shows the return (status 0).
        List<JSONObject> calls = page.pageCalls();
        instrumentation.callActivityOnStart(activity);

        assertEquals(0, data(calls, "onNetworkChange").getInt("status"));
        assertEquals(0, data(calls, "onGPSStatusChange").getInt("status"));
        assertEquals(2, data(calls, "onActiveChange").getInt("status"));
        assertEquals(0, data(page.pageCalls(), "onActiveChange").getInt("status"));
    }

    @Test
    public void backGoesBackInThePageUnlessTalkingOrRecording() throws Exception {
        activity = Launcher.launch();
        pageLoaded();
        PageStandIn page = new PageStandIn(activity);

        pressBack();
        // Under the old protocol the first back becomes appGoBack.
        assertEquals("appGoBack", page.pageCalls().get(0).getString("action"));
        // Flipping the preference at runtime is enough: the next press sends onBack.
        SharePreferenceUtils.setPrefBoolean(activity, "is_new_protocol", true);
        pressBack();
        assertEquals("onBack", page.pageCalls().get(0).getString("action"));

        EventBus.getDefault().post(new MicrophoneStateEvent(true));
        // With the microphone on, back shows a toast instead of going back in the page.
        pressBack();
        assertEquals(activity.getString(R.string.close_microphone), toastText());
        EventBus.getDefault().post(new MicrophoneStateEvent(false));
        EventBus.getDefault().post(new RecordStateEvent(true));
        pressBack();
        assertEquals(activity.getString(R.string.close_record), toastText());
        // Neither blocked press reached the page.
        assertTrue(page.pageCalls().isEmpty());
    }

    @Test
    public void backTwiceBeforeThePageLoadedLeavesTheApp() throws Exception {
        activity = Launcher.launch();
        pressBack();
        // The first back before a load keeps the app open, and the second finishes it.
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnAGoogleHomeLaunchCancelsTheAuthAndExits() throws Exception {
        activity = Launcher.launch(new Intent().putExtra("fromGoogleHome", true).putExtra("externalIntent", new Intent()));
        // The old manager is kept so finally can restore it.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, including putting the old manager back, while
        // checkExit turns System.exit into a catchable exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            pressBack();
            fail("the app should exit");
        } catch (SecurityException exit) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
        // Leaving cancels the auth request with an empty AUTHORIZATION_CODE in the result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("AUTHORIZATION_CODE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartBackgroundLogoutAndSystemErrorEvents() throws Exception {
        activity = Launcher.launch();

        EventBus.getDefault().post(new EnterBackgroundEvent());
        // Going to the background starts the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        EventBus.getDefault().post(new RestartAppEvent());
        // The restart is posted with a delay, so the looper runs 500 ms ahead. The intent is then
        // found on the application, started with CLEAR_TASK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // logging out of a native tab brings the main page back
        EventBus.getDefault().post(new SwitchToShopTabEvent());
        // The shop tab hides the main WebView, and logout shows it again.
        assertEquals(View.GONE, Launcher.webView(activity).getVisibility());
        EventBus.getDefault().post(new AppLogoutEvent());
        assertEquals(View.VISIBLE, Launcher.webView(activity).getVisibility());

        EventBus.getDefault().post(new SystemErrorEvent());
        // The system error dialog's title must be the module_base system_error string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.garnorex.module_base.R.string.system_error),
                ((TextView) dialog.findViewById(R.id.tip_title_tv)).getText().toString());
    }

    private void pressBack() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A never-true condition makes waitFor a 50 ms pause for the press's work.
        Launcher.waitFor(() -> false, 50);
    }

    private void pageLoaded() throws Exception {
        // Robolectric's WebView reports no page load by itself
        WebView webView = Launcher.webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Launcher.loadedUrl(activity));
        Launcher.waitFor(() -> false, 500);
    }

    private static String toastText() {
        // Toasts here use a custom view, so the text is read from its toast_notice TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_notice)).getText().toString();
    }

    /** Data of the last System/action call among calls. */
    private static JSONObject data(List<JSONObject> calls, String action) throws Exception {
        // Keeps overwriting found, so the last matching call wins.
        JSONObject found = null;
        for (JSONObject call : calls) {
            if ("System".equals(call.optString("handlerName")) && action.equals(call.optString("action"))) {
                found = call.getJSONObject("data");
            }
        }
        if (found == null) {
            throw new AssertionError("System/" + action + " not among " + calls);
        }
        return found;
    }
}
