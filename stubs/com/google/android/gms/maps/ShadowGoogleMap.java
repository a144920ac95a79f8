// Stand-in for the Google Maps renderer of Play services (no Play services here, so a real MapView
// never hands out its GoogleMap): Robolectric shadows (robolectric.properties: shadows=,
// instrumentedPackages=) of the members the app calls. MapView.getMapAsync hands a GoogleMap that
// keeps its camera (target, zoom within the min/max zoom preferences; a camera move ends with the
// camera-idle listener, as on a device), its markers and ground overlays; the camera updates and
// bitmap descriptors the factories build carry their data. Nothing draws the map.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

@Implements(GoogleMap.class)
public class ShadowGoogleMap {

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private GoogleMap.OnCameraIdleListener idleListener;
    /** What the map shows: markers and ground overlays not removed. */
    private final List<Object> shown = new ArrayList<>();

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        CameraPosition moved = ((OfCameraUpdate) Shadow.extract(update)).move.apply(camera);
        camera = new CameraPosition(moved.target, Math.max(minZoom, Math.min(maxZoom, moved.zoom)), moved.tilt, moved.bearing);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        });
    }

    @Implementation
    protected void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    @Implementation
    protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        idleListener = listener;
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = Shadow.newInstanceOf(Marker.class);
        OfMarker shadow = Shadow.extract(marker);
        shadow.options = options;
        shadow.map = this;
        shown.add(marker);
        return marker;
    }

    @Implementation
    protected GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = Shadow.newInstanceOf(GroundOverlay.class);
        OfGroundOverlay shadow = Shadow.extract(overlay);
        shadow.options = options;
        shadow.map = this;
        shown.add(overlay);
        return overlay;
    }

    private void remove(Object item) {
        // by identity: the real equals asks Play services
        shown.removeIf(each -> each == item);
    }

    /** MapView: created without Play services' renderer (nothing draws); its map, handed out once the view's looper runs. */
    @Implements(MapView.class)
    public static class OfMapView extends ShadowViewGroup {
        private GoogleMap map;

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = Shadow.newInstanceOf(GoogleMap.class);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(Marker.class)
    public static class OfMarker {
        @RealObject
        private Marker real;
        private MarkerOptions options;
        private ShadowGoogleMap map;

        @Implementation
        protected LatLng getPosition() {
            return options.getPosition();
        }

        @Implementation
        protected void remove() {
            map.remove(real);
        }
    }

    @Implements(GroundOverlay.class)
    public static class OfGroundOverlay {
        @RealObject
        private GroundOverlay real;
        private GroundOverlayOptions options;
        private ShadowGoogleMap map;

        @Implementation
        protected void remove() {
            map.remove(real);
        }
    }

    /** A camera update: how it moves the camera. */
    @Implements(CameraUpdate.class)
    public static class OfCameraUpdate {
        private UnaryOperator<CameraPosition> move;
    }

    @Implements(CameraUpdateFactory.class)
    public static class OfCameraUpdateFactory {

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(camera -> new CameraPosition(target, zoom, camera.tilt, camera.bearing));
        }

        @Implementation
        protected static CameraUpdate zoomTo(float zoom) {
            return update(camera -> new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing));
        }

        private static CameraUpdate update(UnaryOperator<CameraPosition> move) {
            CameraUpdate update = Shadow.newInstanceOf(CameraUpdate.class);
            ((OfCameraUpdate) Shadow.extract(update)).move = move;
            return update;
        }
    }

    /** Bitmap descriptors wrap their bitmap or resource id. */
    @Implements(BitmapDescriptorFactory.class)
    public static class OfBitmapDescriptorFactory {

        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            return new BitmapDescriptor(ObjectWrapper.wrap(image));
        }

        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) {
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }
    }
}
