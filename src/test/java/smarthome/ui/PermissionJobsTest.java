/*
 * Checks how the app answers the page's permission-related calls: location permission status, the
 * current location and country, the phone-state permission and the Bluetooth enable prompt. Calls
 * answered later go out through send with a callback id. The test then acts as the system,
 * granting or denying in Robolectric and delivering onRequestPermissionsResult or an activity
 * result by hand, and reads the reply with answer from the WVJBWebView log. Synchronous calls use
 * page.call and read the returned JSON directly, and status asserts code 200 before extracting
 * data.status.
 */
package smarthome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.garnorex.base.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import smarthome.Launcher;
import smarthome.PageStandIn;

/** Permission jobs of the page: location, phone state, switching Bluetooth on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {

    /**
     * Both location permissions, in the same order as the result arrays below, which
     * onRequestPermissionsResult pairs index by index.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /** Location.requestPermission answers data.status: -1 no location service, 4 granted, 1 declined or denied, 2 never ask, 3 background ok. */
    @Test
    public void locationPermissionAnswersItsStatus() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With location services off, the first call answers -1 at once through page.call.
        shadowOf(locationManager).setLocationEnabled(false);
        assertEquals(-1, status(page.call("Location", "requestPermission", null)));
        shadowOf(locationManager).setLocationEnabled(true);

        // the disclosure dialog first; agreed, the system asks and the user grants
        send(page, "Location", "requestPermission", "p1", null);
        // Confirming the disclosure is what leads to the permission request checked next.
        tap(R.id.tv_confirm);
        // The same request code is used when the result is delivered by hand below.
        assertEquals(137, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granted in the shadow first, so any check the app makes after the callback finds the
        // permissions held.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(137, LOCATION, GRANTED);
        assertEquals(4, status(answer("p1")));

        // revoked: the disclosure declined, then the system prompt denied, then never ask again
        shadowOf(activity.getApplication()).denyPermissions(LOCATION);
        send(page, "Location", "requestPermission", "p2", null);
        // Cancelling the disclosure alone answers status 1.
        tap(R.id.tv_cancel);
        assertEquals(1, status(answer("p2")));
        send(page, "Location", "requestPermission", "p3", null);
        tap(R.id.tv_confirm);
        // A denial from the system prompt also answers status 1, not 2.
        activity.onRequestPermissionsResult(137, LOCATION, DENIED);
        assertEquals(1, status(answer("p3")));
        // The next call answers synchronously with 2, the never-ask state.
        assertEquals(2, status(page.call("Location", "requestPermission", null)));

        // the geofence page also needs background location
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Loads the geofence route on the launched page before asking again; with background
        // location granted, the answer is 3.
        Launcher.webView(activity).loadUrl(Launcher.loadedUrl(activity) + "#/Smart/Geofence");
        assertEquals(3, status(page.call("Location", "requestPermission", null)));
    }

    /** Location.getLocation asks for the permission and answers the location once granted; getCountry answers the country. */
    @Test
    public void locationIsAnsweredOnceGranted() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        // The simulated fix at 48.85, 2.35 is what the latitude check below compares against.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        send(page, "Location", "getLocation", "l1", null);
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        // After a denial the callback stays unanswered, so answer returns null.
        activity.onRequestPermissionsResult(125, LOCATION, DENIED);
        assertNull("no answer while denied", answer("l1"));
        // A new call id; the granted result below should answer this one.
        send(page, "Location", "getLocation", "l2", null);
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(125, LOCATION, GRANTED);
        JSONObject answer = new JSONObject(answer("l2"));
        assertEquals(200, answer.getInt("code"));
        // A 1e-6 tolerance for comparing the double.
        assertEquals(48.85, answer.getJSONObject("data").getDouble("latitude"), 1e-6);

        assertEquals("US", new JSONObject(page.call("Location", "getCountry", null)).getString("countryCode"));
    }

    /** System.requestPhoneStatePermission answers status 4 once READ_PHONE_STATE is granted, nothing while denied. */
    @Test
    public void phoneStatePermissionAnswersGranted() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};

        send(page, "System", "requestPhoneStatePermission", "s1", null);
        // Request code 136 is expected for the phone-state request, both here and in the results
        // delivered below.
        assertEquals(136, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(136, phoneState, new int[]{PackageManager.PERMISSION_DENIED});
        // Gives a late answer time to appear before asserting that there is none.
        Launcher.waitFor(() -> false, 100);
        assertNull(answer("s1"));

        send(page, "System", "requestPhoneStatePermission", "s2", null);
        shadowOf(activity.getApplication()).grantPermissions(phoneState);
        activity.onRequestPermissionsResult(136, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, status(answer("s2")));
    }

    /** Ble.openBluetooth shows the system's Bluetooth dialog and answers status 1 (switched on) or -1. */
    @Test
    public void bluetoothDialogAnswersWhetherItWasSwitchedOn() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);

        send(page, "Ble", "openBluetooth", "b1", null);
        // The test reads the plain started intent and feeds the result back with receiveResult.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", dialog.getAction());
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, null);
        assertEquals(1, status(answer("b1")));

        send(page, "Ble", "openBluetooth", "b2", null);
        // A cancelled dialog answers status -1, still under code 200.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(-1, status(answer("b2")));

        // Read directly rather than through status, which would fail on any code other than 200.
        assertEquals(-1, new JSONObject(page.call("Ble", "unknownAction", null)).getInt("code"));
    }

    /** Sends a page call whose answer comes later (after a dialog or the system prompt). */
    static void send(PageStandIn page, String service, String action, String id, Object data) throws Exception {
        // putOpt leaves data out when it is null, so calls without data carry no data key.
        page.send(new JSONObject().put("handlerName", service).put("action", action).put("callbackId", id)
                .putOpt("data", data).toString());
        Launcher.waitFor(() -> false, 100);
    }

    /** The page's answer to call id (the first: the page's callback takes one), or null. */
    static String answer(String id) throws Exception {
        // Lets pending work finish before the log is read once; there is no polling here.
        Launcher.waitFor(() -> false, 100);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WVJBWebView")) {
            if (item.msg.startsWith("to page: ")) {
                JSONObject message = new JSONObject(item.msg.substring("to page: ".length()));
                // Returns the first matching entry in log order.
                if (id.equals(message.optString("responseId"))) {
                    return String.valueOf(message.opt("responseData"));
                }
            }
        }
        return null;
    }

    /**
     * The whole answer is the assertion message, so a non-200 reply shows in the failure.
     */
    private static int status(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        assertEquals(answer, 200, json.getInt("code"));
        return json.getJSONObject("data").getInt("status");
    }

    private static void tap(int buttonId) {
        // Fails if no dialog is showing; the button is then found inside the latest dialog by id.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }
}
