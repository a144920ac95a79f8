// Stand-in for the Google Play services process behind LocationServices (no Play services here):
// a Robolectric shadow (robolectric.properties: shadows=, instrumentedPackages=) whose geofencing
// client is GeofencingStandIn, one per application.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static GeofencingClient getGeofencingClient(Activity activity) {
        return GeofencingStandIn.get(activity);
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return GeofencingStandIn.get(context);
    }
}
