package smarthome.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.FacebookSdk;
import com.garnorex.serviceimpl.map.geo.GeofenceTrasitionService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smarthome.Launcher;
import smarthome.PageStandIn;
import standin.MeshCloudServer;

/** Geofences of the page (Geolocation) reported to the cloud, Facebook ad-data sharing. */
@RunWith(RobolectricTestRunner.class)
public class GeoJobsTest {

    /**
     * Geolocation.addGeofences registers the fence; the device entering it starts the transition
     * service, which reports the trigger to the cloud (status 1: home); an error from Play services is
     * not reported. A removed fence triggers no more; with the location service off adding fails.
     */
    @Test
    public void enteringAGeofenceIsReportedToTheCloud() throws Exception {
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
            assertEquals(200, new JSONObject(page.call("Geolocation", "addGeofences", fences)).getInt("code"));
            moveTo(locations, 22.56, 114.05);
            assertNull(shadowOf(activity.getApplication()).getNextStartedService());
            moveTo(locations, 22.5401, 114.05);
            Intent transition = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(GeofenceTrasitionService.class.getName(), transition.getComponent().getClassName());

            Robolectric.buildService(GeofenceTrasitionService.class, transition).create().startCommand(0, 1);
            assertTrue(Launcher.waitFor(() -> !cloud.triggers().isEmpty(), 5000));
            JSONObject trigger = cloud.triggers().get(0);
            assertEquals("7", trigger.getString("geofenceId"));
            assertEquals("h1", trigger.getString("houseId"));
            assertEquals(1, trigger.getInt("status"));
            assertEquals(22.54, trigger.getDouble("latitude"), 1e-6);
            // Play services reporting an error: nothing goes to the cloud
            Robolectric.buildService(GeofenceTrasitionService.class, new Intent(transition).putExtra("gms_error_code", 1000)).create().startCommand(0, 2);
            Launcher.waitFor(() -> false, 500);
            assertEquals(1, cloud.triggers().size());

            assertEquals(200, new JSONObject(page.call("Geolocation", "removeGeofences", new JSONArray().put("7"))).getInt("code"));
            moveTo(locations, 22.56, 114.05);
            assertNull(shadowOf(activity.getApplication()).getNextStartedService());

            shadowOf(locations).setLocationEnabled(false);
            JSONObject failed = new JSONObject(page.call("Geolocation", "addGeofences", fences));
            assertEquals(-1, failed.getInt("code"));
            assertTrue(failed.getString("desc").startsWith("1000"));
        } finally {
            cloud.stop();
        }
    }

    /** The page's startInit (consent given) turns on Facebook's automatic events and advertiser id and starts the SDK. */
    @Test
    public void consentTurnsOnFacebookAdDataSharing() throws Exception {
        Activity activity = Launcher.launch();
        new PageStandIn(activity).send(new JSONObject().put("handlerName", "System").put("action", "startInit").put("callbackId", "s1").toString());
        assertTrue(Launcher.waitFor(FacebookSdk::isInitialized, 5000));
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled());
    }

    private static void moveTo(LocationManager locations, double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        Launcher.waitFor(() -> false, 100);
    }
}
