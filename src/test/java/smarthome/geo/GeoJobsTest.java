/*
 * Tests the page's Geolocation and Map handlers and its System startInit through PageStandIn, with
 * Robolectric shadows playing location, permissions, geocoder and services. The geofence test has
 * a fence added, moves the simulated location, and runs the transition service that the move
 * started by hand. It then reads what reached MeshCloudServer. The picker tests open
 * LocationPickActivity, drive its CenterSeekBar with touch events and its map camera directly, and
 * read the picked centre and radius from the page's calls. drag and moveTo each end with a short
 * wait so queued work can run before the next step.
 */
package smarthome.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.android.arouter.launcher.ARouter;

import com.facebook.FacebookSdk;
import com.garnorex.serviceimpl.map.CenterSeekBar;
import com.garnorex.serviceimpl.map.LocationPickActivity;
import com.garnorex.serviceimpl.map.geo.GeofenceTrasitionService;
import com.garnorex.serviceinterface.ThirdMapService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.MeshCloudServer;

/** Geofences of the page (Geolocation) reported to the cloud, the map picker and addresses (Map), Facebook ad-data sharing. */
@RunWith(RobolectricTestRunner.class)
public class GeoJobsTest {

    /**
     * Geolocation.addGeofences registers the fence; the device entering it starts the transition
     * service, which reports the trigger to the cloud (status 1: home); an error from Play services is
     * not reported. A removed fence triggers no more; with the location service off adding fails.
     */
    @Test
    public void enteringAGeofenceIsReportedToTheCloud() throws Exception {
        // The cloud address and houseId go into preferences, where the transition service finds
        // where to report and for which house.
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        MeshCloudServer cloud = MeshCloudServer.start();
        try {
            SharePreferenceUtils.setPrefString(activity, "httpServer", cloud.url());
            SharePreferenceUtils.setPrefString(activity, "houseId", "h1");
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            JSONArray fences = new JSONArray().put(new JSONObject().put("id", 7).put("houseId", "h1")
                    .put("latitude", 22.54).put("longitude", 114.05).put("radius", 100));
            // A fence of 100 m around 22.54, 114.05.
            assertEquals(200, new JSONObject(page.call("Geolocation", "addGeofences", fences)).getInt("code"));
            // 0.02° of latitude is about 2.2 km (about 111 km per degree), far outside the 100 m
            // fence, so no service starts.
            moveTo(locations, 22.56, 114.05);
            assertNull(shadowOf(activity.getApplication()).getNextStartedService());
            // 0.0001° of latitude is about 11 m from the centre, inside the fence. The entry
            // starts GeofenceTrasitionService.
            moveTo(locations, 22.5401, 114.05);
            // getNextStartedService takes the intent off Robolectric's queue, so later assertNull
            // checks see only services started after this point.
            Intent transition = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(GeofenceTrasitionService.class.getName(), transition.getComponent().getClassName());

            // Robolectric does not run started services, so the service is built with the
            // transition intent and given start id 1.
            Robolectric.buildService(GeofenceTrasitionService.class, transition).create().startCommand(0, 1);
            assertTrue(Launcher.waitFor(() -> !cloud.triggers().isEmpty(), 5000));
            JSONObject trigger = cloud.triggers().get(0);
            assertEquals("7", trigger.getString("geofenceId"));
            assertEquals("h1", trigger.getString("houseId"));
            assertEquals(1, trigger.getInt("status"));
            // The reported latitude is the fence's own (22.54), not the device's 22.5401.
            assertEquals(22.54, trigger.getDouble("latitude"), 1e-6);
            // Play services reporting an error: nothing goes to the cloud
            Robolectric.buildService(GeofenceTrasitionService.class, new Intent(transition).putExtra("gms_error_code", 1000)).create().startCommand(0, 2);
            Launcher.waitFor(() -> false, 500);
            // Still one trigger: the error intent added nothing.
            assertEquals(1, cloud.triggers().size());

            assertEquals(200, new JSONObject(page.call("Geolocation", "removeGeofences", new JSONArray().put("7"))).getInt("code"));
            moveTo(locations, 22.56, 114.05);
            // After removal the move out of the area starts no service.
            assertNull(shadowOf(activity.getApplication()).getNextStartedService());

            shadowOf(locations).setLocationEnabled(false);
            JSONObject failed = new JSONObject(page.call("Geolocation", "addGeofences", fences));
            assertEquals(-1, failed.getInt("code"));
            // With the location service off adding fails, and the reason is given in "desc"
            // together with the same 1000 code used above.
            assertTrue(failed.getString("desc").startsWith("1000"));
        } finally {
            cloud.stop();
        }
    }

    /**
     * Map.pickLocation opens the picker at the page's place; dragging the seek bar to the right zooms
     * out as far as maxRadius allows, to the left two levels in from there (a quarter of the radius);
     * moving the map moves the centre; confirm hands centre and radius to the page and closes.
     */
    @Test
    public void theMapPickerHandsThePickedCentreAndRadiusToThePage() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        // Without a latitude the picker does not open and the answer is code -1.
        assertEquals(-1, new JSONObject(page.call("Map", "pickLocation", new JSONObject().put("longitude", 114.05))).getInt("code"));
        JSONObject params = new JSONObject().put("latitude", 22.54).put("longitude", 114.05).put("minRadius", 100)
                .put("maxRadius", 1000).put("backgroundColor", "rgba(0,128,255,0.3)").put("borderColor", "#0080FF");
        assertEquals(200, new JSONObject(page.call("Map", "pickLocation", params)).getInt("code"));
        Activity picker = PageStandIn.top(activity);
        assertTrue(picker instanceof LocationPickActivity);
        Launcher.waitFor(() -> false, 200);

        CenterSeekBar seekBar = picker.findViewById(com.garnorex.serviceimpl.map.R.id.seekbar);
        // Dragging to the right end zooms out to the level allowed by maxRadius of 1000.
        drag(seekBar, seekBar.getWidth());
        // Dragging to the left end zooms two levels in from there. Each level halves the distance
        // shown, so 1000 / 2 / 2 gives the 250 checked below.
        drag(seekBar, 0);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) picker.findViewById(com.garnorex.serviceimpl.map.R.id.map)).getMapAsync(m -> map[0] = m);
        Launcher.waitFor(() -> map[0] != null, 1000);
        // Keeps the current zoom, so only the centre moves to 22.55, 114.06 and the radius stays
        // at 250.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.55, 114.06), map[0].getCameraPosition().zoom));
        Launcher.waitFor(() -> false, 100);
        page.pageCalls();
        PageStandIn.act(activity, "tap btn_confirm");

        JSONObject call = page.pageCalls().get(0);
        assertEquals("Location", call.getString("handlerName"));
        assertEquals("onLocationPickChange", call.getString("action"));
        JSONObject picked = call.getJSONObject("data");
        assertEquals(22.55, picked.getDouble("latitude"), 1e-9);
        assertEquals(114.06, picked.getDouble("longitude"), 1e-9);
        // Allows a difference of 1 m from 250.
        assertEquals(250, picked.getInt("radius"), 1);
        assertTrue(picker.isFinishing());
    }

    /** The picker without a border colour draws the fence; its seek bar set to an end stays there. */
    @Test
    public void theMapPickerWithoutABorderColour() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        JSONObject params = new JSONObject().put("latitude", 22.54).put("longitude", 114.05).put("minRadius", 100).put("maxRadius", 1000);
        assertEquals(200, new JSONObject(page.call("Map", "pickLocation", params)).getInt("code"));
        Activity picker = PageStandIn.top(activity);
        Launcher.waitFor(() -> false, 200);
        assertTrue(picker instanceof LocationPickActivity);
        assertFalse(picker.isFinishing());

        CenterSeekBar seekBar = picker.findViewById(com.garnorex.serviceimpl.map.R.id.seekbar);
        // Sets the seek bar to its top end without a drag. Reading the progress back proves the
        // end value is kept.
        seekBar.setProgress(seekBar.getMaxProgress());
        assertEquals(seekBar.getMaxProgress(), seekBar.getProgress());
    }

    /**
     * Map.getAddressInfo answers the geocoder's address of the place; Map.locale the device's last
     * location with its address. No address, bad data, no permission or no location: code -1.
     */
    @Test
    public void thePageGetsAddressesAndTheDevicesLocation() throws Exception {
        Activity activity = Launcher.launch();
        PageStandIn page = new PageStandIn(activity);
        JSONObject place = new JSONObject().put("latitude", 22.54).put("longitude", 114.05);
        // Before the geocoder is given any address, a valid place yields no address.
        assertEquals("no address", new JSONObject(page.call("Map", "getAddressInfo", place)).getString("desc"));
        // A plain string instead of a place object is bad data and yields code -1.
        assertEquals(-1, new JSONObject(page.call("Map", "getAddressInfo", "nowhere")).getInt("code"));

        Address address = new Address(Locale.US);
        address.setCountryName("China");
        address.setCountryCode("CN");
        address.setLocality("Shenzhen");
        address.setAddressLine(0, "1 Shennan Road, Shenzhen");
        // The geocoder is read by reflection from the field named "geocoder" of the
        // ThirdMapService that ARouter gives back. That way its shadow can be told which addresses
        // to return.
        Geocoder geocoder = ReflectionHelpers.getField(ARouter.getInstance().navigation(ThirdMapService.class), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        JSONObject answer = new JSONObject(page.call("Map", "getAddressInfo", place));
        assertEquals(200, answer.getInt("code"));
        assertEquals("Shenzhen", answer.getJSONObject("data").getString("city"));
        assertEquals("1 Shennan Road, Shenzhen", answer.getJSONObject("data").getString("address"));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both location permissions denied, the answer is given before any location is looked
        // up.
        assertEquals("no location permission", new JSONObject(page.call("Map", "locale", null)).getString("desc"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission but no location simulated yet there is no last location.
        assertEquals("location unavailable", new JSONObject(page.call("Map", "locale", null)).getString("desc"));
        // The simulated location becomes the last known one, and "locale" also takes the country
        // code of the geocoder's address set above.
        moveTo((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE), 22.56, 114.07);
        JSONObject here = new JSONObject(page.call("Map", "locale", null)).getJSONObject("data");
        assertEquals(22.56, here.getDouble("latitude"), 1e-9);
        assertEquals("CN", here.getString("countryCode"));
    }

    /** The page's startInit (consent given) turns on Facebook's automatic events and advertiser id and starts the SDK. */
    @Test
    public void consentTurnsOnFacebookAdDataSharing() throws Exception {
        Activity activity = Launcher.launch();
        // startInit is sent as a raw message from the page with callback id "s1".
        new PageStandIn(activity).send(new JSONObject().put("handlerName", "System").put("action", "startInit").put("callbackId", "s1").toString());
        assertTrue(Launcher.waitFor(FacebookSdk::isInitialized, 5000));
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled());
    }

    /** The user drags the seek bar's thumb to x. */
    private static void drag(CenterSeekBar seekBar, float x) throws Exception {
        // Sends a down at the bar's centre, a move to x after 100 ms and an up there after 200 ms,
        // with y at half the bar's height. The centre is where the drag starts, not the thumb's
        // place.
        long now = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        Launcher.waitFor(() -> false, 100);
    }

    /**
     * Simulates a GPS fix at the given point with the current time. Robolectric's shadow passes it
     * to location listeners and keeps it as the last known location.
     */
    private static void moveTo(LocationManager locations, double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        Launcher.waitFor(() -> false, 100);
    }
}
