/*
 * Checks the page's WiFi calls through PageStandIn. For connectWiFi, the test captures the network
 * callback the app registers and completes it by hand. It then checks the bound network and the
 * answer code. For getSSID, the SSID comes from a shadow WifiManager. With location off, a dialog
 * is cancelled to get a -31 answer. Asynchronous answers are sent under an id with send and read
 * back with answer, both from PermissionJobsTest.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static smarthome.ui.PermissionJobsTest.answer;
import static smarthome.ui.PermissionJobsTest.send;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashSet;
import java.util.Set;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** Wi-Fi jobs of the page: join a device's Wi-Fi by SSID, read the current SSID. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {

    /** WiFi.connectWiFi requests the device's network; available, the app is bound to it (200), else -1. */
    @Test
    public void joiningADeviceWifiBindsTheAppToIt() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        // The Wi-Fi state permission is granted before the call so the request path, not a
        // permission prompt, is taken.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The call is made inside requestOf so the callback it registers can be told apart from
        // ones already present.
        ConnectivityManager.NetworkCallback request = requestOf(connectivity, () ->
                send(page, "WiFi", "connectWiFi", "w1", new JSONObject().put("ssid", "Lamp-1234")));
        Network network = ShadowNetwork.newInstance(7);
        // The test plays the system's role: reporting the network available should make the app
        // bind to it and answer "w1" with 200.
        request.onAvailable(network);
        assertEquals(200, new JSONObject(answer("w1")).getInt("code"));
        assertEquals(network, connectivity.getBoundNetworkForProcess());

        request = requestOf(connectivity, () -> send(page, "WiFi", "connectWiFi", "w2", new JSONObject().put("ssid", "Lamp-9")));
        // A request that cannot be met answers its own id, "w2", with -1.
        request.onUnavailable();
        assertEquals(-1, new JSONObject(answer("w2")).getInt("code"));
    }

    /** WiFi.getSSID answers the current SSID; with the location service off the user is asked, and cancelling answers -31. */
    @Test
    public void currentSsidIsAnswered() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        // Both location permissions are granted so reading the SSID is not blocked by a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lamp-1234");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        // A synchronous call with null parameters returns the answer directly, carrying the SSID
        // from the shadow WifiInfo.
        JSONObject answer = new JSONObject(page.call("WiFi", "getSSID", null));
        assertEquals(200, answer.getInt("code"));
        assertEquals("Lamp-1234", answer.getString("ssid"));

        // Turning the location service off makes the next getSSID ask the user through an alert
        // dialog.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        send(page, "WiFi", "getSSID", "g2", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        answer = new JSONObject(answer("g2"));
        assertEquals(-31, answer.getInt("code"));
        // Cancelling answers -31 with an empty ssid rather than leaving the field out.
        assertEquals("", answer.getString("ssid"));

        // An action the WiFi handler does not know answers -1.
        assertEquals(-1, new JSONObject(page.call("WiFi", "unknownAction", null)).getInt("code"));
    }

    /**
     * A Runnable that may throw, so the lambdas can call send, which throws checked exceptions.
     */
    interface PageCall {
        void run() throws Exception;
    }

    /** The network request the app files for a page call (from its worker thread). */
    private static ConnectivityManager.NetworkCallback requestOf(ConnectivityManager connectivity, PageCall call) throws Exception {
        // A snapshot of callbacks registered before the call; only callbacks added after it count.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        call.run();
        Set<ConnectivityManager.NetworkCallback> filed = new HashSet<>();
        // Each poll adds every callback now registered and removes the earlier ones, stopping once
        // one is new or after 3000 ms.
        Launcher.waitFor(() -> {
            filed.addAll(shadowOf(connectivity).getNetworkCallbacks());
            filed.removeAll(before);
            return !filed.isEmpty();
        }, 3000);
        assertFalse("network requested", filed.isEmpty());
        // Returns one new callback; should several be filed, HashSet order decides which.
        return filed.iterator().next();
    }
}
