/*
 * Answers the page's reverse-geocoding and current-location calls. getAddressInfo looks up the
 * given coordinates on a new thread; locale checks location permission, takes the newest
 * last-known fix among enabled providers and looks that up the same way. Both end in answer, which
 * turns the first Geocoder result into JSON, and reply, which posts it through EventBus as a
 * JsBridgeCallbackEvent under the call's id. init must run first, as it sets the context and
 * Geocoder every call uses.
 */
package com.garnorex.serviceimpl.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.serviceinterface.ThirdMapService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Addresses and the device's location for the page (Map service), from Android's Geocoder and
 * LocationManager. Answers {"code":200,"data":{...}} or {"code":-1,"desc":...} under the call's id.
 */
@Route(path = "/thirdMapService/map")
public class ThirdMapServiceImpl implements ThirdMapService {

    private Context context;
    private Geocoder geocoder;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        geocoder = new Geocoder(this.context, Locale.getDefault());
    }

    /** The address at latitude/longitude. */
    @Override
    public void getAddressInfo(String callbackid, float latitude, float longitude) {
        // Geocoder lookups block on I/O, so each call gets its own thread; the floats widen to
        // double for answer.
        new Thread(() -> answer(callbackid, latitude, longitude), "getAddressInfo").start();
    }

    /** Where the device is: its last known location with the address there. */
    @Override
    public void locale(String callbackid) {
        // Either fine or coarse permission is enough; the call fails at once only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            reply(callbackid, -1, "no location permission", null);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only enabled providers are listed; the loop keeps the fix with the latest time, e.g. a
        // gps fix at time 1000 and a network fix at 2000 yield the network one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // No provider had a cached fix; no fresh location request is made.
        if (newest == null) {
            reply(callbackid, -1, "location unavailable", null);
            return;
        }
        double latitude = newest.getLatitude();
        double longitude = newest.getLongitude();
        new Thread(() -> answer(callbackid, latitude, longitude), "locale").start();
    }

    private void answer(String callbackid, double latitude, double longitude) {
        try {
            if (!Geocoder.isPresent()) {
                reply(callbackid, -1, "no geocoder", null);
                return;
            }
            // Asks for at most one result; an I/O failure or out-of-range coordinates throw and
            // end in the catch below.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                reply(callbackid, -1, "no address", null);
                return;
            }
            Address address = addresses.get(0);
            JSONObject data = new JSONObject();
            data.put("latitude", latitude);
            data.put("longitude", longitude);
            data.put("address", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
            // Each of these getters may return null, and putting null drops that key, so the page
            // may receive fewer fields.
            data.put("country", address.getCountryName());
            data.put("countryCode", address.getCountryCode());
            data.put("province", address.getAdminArea());
            data.put("city", address.getLocality());
            data.put("district", address.getSubLocality());
            data.put("street", address.getThoroughfare());
            reply(callbackid, 200, null, data);
        } catch (Exception e) {
            Timber.tag("ThirdMapService").w("geocoder: %s", e.getMessage());
            // String.valueOf turns a null message into the text "null".
            reply(callbackid, -1, String.valueOf(e.getMessage()), null);
        }
    }

    private static void reply(String callbackid, int code, String desc, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            // A null desc or data removes that key, so a success carries code and data and a
            // failure carries code and desc.
            result.put("desc", desc);
            result.put("data", data);
        } catch (JSONException ignored) {
            // put of a string, an int and an object
        }
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackid, result.toString()));
    }
}
