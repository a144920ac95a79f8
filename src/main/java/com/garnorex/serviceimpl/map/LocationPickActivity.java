package com.garnorex.serviceimpl.map;

import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.serviceinterface.event.OnLocationPickChangeEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map picker of a geofence (page call pickLocation): the marker and the fence circle at the
 * page's latitude/longitude, drawn by GeoFenceHelper with the page's minRadius, maxRadius,
 * backgroundColor and borderColor. Moving the map moves the centre; the seek bar zooms out (right)
 * or in (left) from where the drag began, and the circle stands for more or fewer metres. Confirm
 * hands {latitude, longitude, radius} to the page (Location.onLocationPickChange).
 */
public class LocationPickActivity extends BaseFragmentActivity {

    /** The page's call data (JSON). */
    public static final String EXTRA_PARAMS = "params";
    /** Radius the circle shows until the user zooms (GeoFenceHelper.useDefaultZoom). */
    private static final double DEFAULT_RADIUS = 500;
    /** Zoom levels the seek bar moves at either end. */
    private static final float SEEK_ZOOM_LEVELS = 2f;

    private MapView mapView;
    private CenterSeekBar seekBar;
    private GeoFenceHelper geoFenceHelper;
    private GoogleMap map;
    private JSONObject params;
    private LatLng center;
    private float dragStartZoom;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_pick;
    }

    @Override
    protected void initData() {
        try {
            params = new JSONObject(getIntent().getStringExtra(EXTRA_PARAMS));
            center = new LatLng(params.getDouble("latitude"), params.getDouble("longitude"));
        } catch (JSONException e) {
            printLog("bad params: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void init() {
        if (center == null) {
            return;
        }
        geoFenceHelper = new GeoFenceHelper(this);
        geoFenceHelper.initParams(params);
        mapView = findViewById(R.id.map);
        mapView.onCreate(null);
        mapView.getMapAsync(this::onMapReady);

        seekBar = findViewById(R.id.seekbar);
        seekBar.setMinProgress(-100);
        seekBar.setMaxProgress(100);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new CenterSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(CenterSeekBar bar) {
                if (map != null) {
                    dragStartZoom = map.getCameraPosition().zoom;
                }
            }

            @Override
            public void onProgressChanged(CenterSeekBar bar, int progress, boolean fromUser) {
                if (map != null) {
                    geoFenceHelper.useDefaultZoom = false;
                    map.moveCamera(CameraUpdateFactory.zoomTo(dragStartZoom - progress * SEEK_ZOOM_LEVELS / bar.getMaxProgress()));
                }
            }

            @Override
            public void onStopTrackingTouch(CenterSeekBar bar) {
                bar.setProgress(0);
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        geoFenceHelper.setMap(map);
        geoFenceHelper.adjustZoomRange(center);
        // Redraw the marker and circle wherever the camera comes to rest.
        map.setOnCameraIdleListener(() -> {
            center = map.getCameraPosition().target;
            geoFenceHelper.showMarker(center, params.optString("name"));
        });
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center,
                geoFenceHelper.calculateZoom(DEFAULT_RADIUS, DensityUtils.dp2px(this, 45), center.latitude)));
    }

    private void confirm() {
        if (map == null) {
            return;
        }
        JSONObject picked = new JSONObject();
        try {
            picked.put("latitude", center.latitude);
            picked.put("longitude", center.longitude);
            picked.put("radius", geoFenceHelper.getCurrentRadius());
        } catch (JSONException e) {
            printLog("pick: " + e.getMessage());
        }
        EventBus.getDefault().post(new OnLocationPickChangeEvent(picked.toString()));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
