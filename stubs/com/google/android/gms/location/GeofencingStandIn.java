// Stand-in for Google Play services' geofencing (what GeofencingClient talks to; no Play services
// here): keeps the registered fences with their PendingIntent, follows the device's location from
// LocationManager (gps and network providers) and, when the location enters or leaves a fence (or at
// registration, per the request's initial trigger), sends the fence's PendingIntent with the extras
// GeofencingEvent.fromIntent reads (transition, triggering fences, triggering location). With the
// location service off, adding fails with GEOFENCE_NOT_AVAILABLE, as Play services answers.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingStandIn implements GeofencingClient {

    private static GeofencingStandIn instance;

    /** A registered fence: where its transitions go and whether the device was last inside it. */
    private static class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        Boolean inside;

        Fence(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private final LocationListener listener = this::onLocation;
    private boolean listening;
    private Location last;

    private GeofencingStandIn(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static synchronized GeofencingStandIn get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GeofencingStandIn(app);
        }
        return instance;
    }

    @Override
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (!locationManager.isLocationEnabled()) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        List<Fence> added = new ArrayList<>();
        // Each fence here sends both ENTER and EXIT and keeps them for good, whatever transition
        // types, expiration or loitering delay it was built with, and DWELL never comes; Play
        // services sends only the transitions a fence asked for and drops it when it expires.
        for (Geofence geofence : request.getGeofences()) {
            Fence fence = new Fence(geofence, pendingIntent);
            fences.put(geofence.getRequestId(), fence);
            added.add(fence);
        }
        listen();
        if (last != null) {
            for (Fence fence : added) {
                fence.inside = inside(fence, last);
                int initial = fence.inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                if ((request.getInitialTrigger() & initial) != 0) {
                    send(fence, fence.inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT, last);
                }
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        fences.values().removeIf(fence -> fence.intent.equals(pendingIntent));
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(List<String> requestIds) {
        fences.keySet().removeAll(requestIds);
        return Tasks.forResult(null);
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        return null;
    }

    private void listen() {
        if (listening) {
            return;
        }
        listening = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: that provider gives no locations
            }
        }
    }

    private void onLocation(Location location) {
        last = location;
        for (Fence fence : new ArrayList<>(fences.values())) {
            boolean inside = inside(fence, location);
            if (fence.inside != null && fence.inside != inside) {
                send(fence, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT, location);
            }
            fence.inside = inside;
        }
    }

    private static boolean inside(Fence fence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                fence.geofence.getLatitude(), fence.geofence.getLongitude(), distance);
        return distance[0] <= fence.geofence.getRadius();
    }

    /** Sends one transition of one fence, as Play services fills in the fence's PendingIntent. */
    private void send(Fence fence, int transition, Location location) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence.geofence).writeToParcel(parcel, 0);
        // Each send here carries exactly one fence, whereas Play services can list several fences
        // that trigger together in one intent.
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        Intent fillIn = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        try {
            fence.intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            fences.remove(fence.geofence.getRequestId());
        }
    }
}
