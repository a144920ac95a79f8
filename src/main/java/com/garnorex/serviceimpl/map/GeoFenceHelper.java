/*
 * Registers circular geofences with Google Play location services and draws a labelled radius
 * circle around a marker on a GoogleMap. Callers set the map with setMap and load radius limits
 * and colors with initParams. They then call showMarker, which places the marker and rebuilds a
 * ground overlay whose bitmap is scaled from the current camera zoom. adjustZoomRange limits the
 * zoom using the same radius limits. Adding and removing geofences go through one GeofencingClient
 * and a cached PendingIntent aimed at GeofenceTrasitionService, and results go to the caller's
 * callback and the logger service.
 */
package com.garnorex.serviceimpl.map;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.serviceimpl.map.geo.GeoFenceRequestBean;
import com.garnorex.serviceimpl.map.geo.GeofenceTrasitionService;
import com.garnorex.serviceinterface.LoggerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class GeoFenceHelper {
    private GeofencingClient geofencingClient;
    private PendingIntent pendingIntent;
    private GoogleMap map;
    private Marker marker;
    /**
     * The one overlay currently on the map; updateOverlay removes it before adding a new one, so
     * redraws never stack.
     */
    GroundOverlay circleOverlay;
    private Activity activity;
    private int fillColorR;
    private int fillColorG;
    private int fillColorB;
    private String borderColor;
    /**
     * Set on the first adjustZoomRange call, so the zoom limits are applied once per helper.
     */
    private boolean zoomLimitApplied;
    private int fillAlpha;
    /**
     * While true, the drawn label is forced to 500 whatever the computed radius.
     */
    public boolean useDefaultZoom = true;
    private double maxRadius;
    /**
     * Label value of the most recently drawn circle, after clamping or the 500 override.
     */
    private int currentRadius;

    private double minRadius;
    private double defaultRadius;
    private LoggerService logger;

    public GeoFenceHelper(Activity activity) {
        this.activity = activity;
        geofencingClient = LocationServices.getGeofencingClient(activity);
    }


    /**
     * The id is stored as its decimal string, so removeGeofences must be given those same strings
     * to remove the fence.
     */
    private Geofence createGeofence(int requestId, double latitude, double longitude, float radius) {
        log("addGeofence requestId:" + requestId + ",latitude:" + latitude + ",longitude:" + longitude + ",radius:" + radius);
        return new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(String.valueOf(requestId))

                // Set the circular region of this geofence.
                .setCircularRegion(
                        latitude,
                        longitude,
                        radius
                )

                // The geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. We track entry and exit transitions.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)

                // Create the geofence.
                .build();
    }

    /**
     * Web Mercator ground resolution: 256-pixel tiles give 2^(zoom+8) pixels around the equator,
     * shrunk by cos(latitude); at zoom 0 on the equator this is about 156543 m per pixel, at
     * latitude 60 about half that.
     */
    private double metersPerPixel(float zoom, double latitude) {
        double circumference = 40075016.686; // 赤道周长（单位：米）
        return Math.cos(Math.toRadians(latitude)) * circumference / Math.pow(2, zoom + 8);
    }


    /**
     * 绘制圆圈
     *
     * @param radius      实际半径（米）
     * @param pixelLength 生成图片长度
     * @return 圆位图
     */
    private Bitmap drawCircleBitmap(double radius, int pixelLength, String boardColor, int r, int g, int b, int alpha) {
        // 创建一个空白的 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(pixelLength, pixelLength, Bitmap.Config.ARGB_8888);
        // 创建一个 Canvas 对象
        Canvas canvas = new Canvas(bitmap);
        // 创建画笔对象
        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor(boardColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);//边框宽度
        borderPaint.setAntiAlias(true);

        Paint paint = new Paint();
        paint.setColor(Color.argb(alpha, r, g, b));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // 在画布中央绘制圆形
        int centerX = pixelLength / 2;
        int centerY = pixelLength / 2;
        // The radius is pulled in 5 px from the edge so the 2 px border stays inside the bitmap.
        canvas.drawCircle(centerX, centerY, centerX - 5, paint);
        canvas.drawCircle(centerX, centerY, centerX - 5, borderPaint);
        //中间绘制红色宽度和米字
        Paint paint3 = new Paint();
        paint3.setColor(Color.RED);
        paint3.setStrokeWidth(1);
        paint3.setTextSize(15);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setAntiAlias(true);
        //画线
        canvas.drawLine(centerX, centerY, pixelLength - 5, centerY, paint3);

        // The radius is truncated, then clamped into [minRadius, maxRadius]; with limits 100 and
        // 1000, 1534.7 becomes 1000. A limit that initParams read as NaN never clamps, because
        // comparisons with NaN are false.
        int widthRadius = (int) radius;
        if (widthRadius < minRadius) {
            widthRadius = (int) minRadius;
        }
        if (widthRadius > maxRadius) {
            widthRadius = (int) maxRadius;
        }
        if(useDefaultZoom){widthRadius = 500;}
        currentRadius = widthRadius;
        //画米字
        canvas.drawText(String.valueOf(widthRadius), (centerX + pixelLength - 5) / 2.0F, centerY - 10, paint3);
        return bitmap;
    }


    private void updateOverlay(LatLng circlePoint) {
        if (circlePoint == null || map == null) {
            return;
        }

        if (circleOverlay != null) {
            circleOverlay.remove();
            circleOverlay = null;
        }
        //计算这个zoom占用多少米,手机像素是密度像素
        float zoonLevel = map.getCameraPosition().zoom;
        double widthMeters = metersPerPixel(zoonLevel, circlePoint.latitude);
        // Side length of the square bitmap in pixels; it covers the whole circle, not just its
        // radius.
        int circleRadiusPixel = DensityUtils.dp2px(activity, 90);
        //width px->meter ,width/2 x meters'mean radius actually
        double widthMeter = widthMeters * circleRadiusPixel;
        log("withMeters:" + widthMeter + ",zoonLevel:" + zoonLevel);
        //根据实际的范围,返回不同的radius
        Bitmap circleBitmap = drawCircleBitmap(widthMeter / 2, circleRadiusPixel, borderColor, fillColorR, fillColorG, fillColorB, fillAlpha);
        BitmapDescriptor circleDes = BitmapDescriptorFactory.fromBitmap(circleBitmap);
        log("circle width(px):" + circleBitmap.getWidth());
        // The overlay is centred on the marker, not on circlePoint; a map being set implies
        // showMarker has created the marker.
        LatLng markerLatLng = marker.getPosition();
        // Giving only a width in metres makes the overlay scale with the ground, and its height
        // follows the square bitmap's aspect ratio.
        GroundOverlayOptions circleOptions = new GroundOverlayOptions().position(markerLatLng, (float) widthMeter).image(circleDes).transparency(0f);
        circleOverlay = map.addGroundOverlay(circleOptions);
    }

    private PendingIntent getGeofenceIntent() {

        // Cached so that add and remove calls use the same PendingIntent.
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent intent = new Intent(activity, GeofenceTrasitionService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().
        pendingIntent = PendingIntent.getService(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        return pendingIntent;
    }

    private GeofencingRequest buildGeofencingRequest(List geolist) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With both initial triggers set, each fence reports enter or exit right after it is
        // registered, depending on where the device is.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geolist);
        return builder.build();
    }

    private LoggerService getLogger() {
        // If the ARouter lookup returns null, the lookup is retried on the next call.
        if (logger == null) {
            logger = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        }
        return logger;
    }

    public static void log(String logInfo) {
        Timber.tag("GeoFencHelp4").i(logInfo);
    }

    /**
     * 记录信息，并用于后续ELK报警
     */
    public void reportInfo(String logInfo) {
        log(logInfo);
        // The Timber line is always written; the ELK report is sent only when a logger service is
        // found.
        if (getLogger() != null) {
            getLogger().reportELK(this, logInfo, "info", "geoTrigger", "Geo");
        }
    }


    /**
     * 依次添加多个围栏
     */
    public void addGeofences(List<GeoFenceRequestBean> geofenceBeanList, HttpCallback<String> callback) {
        // An empty or null list returns without calling the callback.
        if (geofenceBeanList == null || geofenceBeanList.size() == 0) {
            return;
        }

        List<Geofence> geofenceList = new ArrayList<>();
        StringBuilder info = new StringBuilder();
        for (GeoFenceRequestBean bean : geofenceBeanList) {
            geofenceList.add(createGeofence(bean.id, bean.latitude, bean.longitude, (float) bean.radius));
            info.append("longitude:" + bean.longitude + ",latitude:" + bean.latitude + ",radius:" + bean.radius + ",id:" + bean.id);
        }

        // Without fine location permission the method returns silently and the callback is never
        // called.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            log("no permission ACCESS_FINE_LOCATION");
            return;
        }
        log("addGeoRequest activity:" + activity + ",geofenceList:" + geofenceList.size());
        // The listeners are bound to the activity, so they are dropped when it stops and the
        // callback may then never run.
        geofencingClient.addGeofences(buildGeofencingRequest(geofenceList), getGeofenceIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        reportInfo("addGeofencesListener success,data:" + info);
                        callback.onSuccess("");
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reportInfo("addGeofencesListener fail, data:" + info);
                        callback.onFail(e.getMessage());
                    }
                });

    }

    /**
     * 根据指定精度计算zoom
     */
    public float calculateZoom(double radius, int minPixel, double latitude) {
        // Inverse of metersPerPixel, giving the zoom at which radius spans minPixel pixels; for
        // 1000 m over 135 px on the equator, this is about 7.41 m/px, or zoom about 14.37.
        double metersPerPixelDefine = radius / minPixel;
        double circumference = 40075016.686;
        float zoonLevel = (float) (Math.log(circumference * Math.cos(Math.toRadians(latitude)) / metersPerPixelDefine) / Math.log(2) - 8);
        return zoonLevel;
    }

    public int getCurrentRadius(){
        return currentRadius;
    }


    /**
     * 初始化参数
     */
    public void initParams(JSONObject jsonObject) {
        log("initParam");
        // optDouble returns NaN for a missing key, so a missing radius limit stays NaN.
        minRadius = jsonObject.optDouble("minRadius");
        maxRadius = jsonObject.optDouble("maxRadius");
        defaultRadius = jsonObject.optDouble("defaultRadius");
        String backgroundColor = jsonObject.optString("backgroundColor");
        // Read before the background parse, so a failed parse cannot leave it unset. Without one
        // the border is transparent.
        borderColor = jsonObject.optString("borderColor", "#00000000");
        try {
            if (backgroundColor != null && !backgroundColor.isEmpty()) {
                if (backgroundColor.startsWith("rgba(")) {
                    // The text between the first "(" and the last ")" must contain four
                    // comma-separated parts; "rgba(255, 0, 0, 0.5)" gives 255, 0, 0 and alpha 127
                    // (255 × 0.5 truncated). Fewer parts throw, leaving the fields set so far.
                    String rgb = backgroundColor.substring(backgroundColor.indexOf("(") + 1, backgroundColor.lastIndexOf(")"));
                    log("rgb:" + rgb);
                    String[] split = rgb.split(",");
                    fillColorR = Integer.parseInt(split[0].trim());
                    fillColorG = Integer.parseInt(split[1].trim());
                    fillColorB = Integer.parseInt(split[2].trim());
                    float alpha = Float.parseFloat(split[3].trim());
                    fillAlpha = (int) (255 * alpha);
                } else if (backgroundColor.startsWith("#")) {
                    // Color.parseColor accepts #RRGGBB or #AARRGGBB; the six-digit form yields
                    // alpha 255.
                    int color = Color.parseColor(backgroundColor);
                    //目前只有#加8位的时候才有透明的。
                    fillColorR = Color.red(color);
                    fillColorG = Color.green(color);
                    fillColorB = Color.blue(color);
                    fillAlpha = Color.alpha(color);
                }
            }
            log("fillColorR:" + fillColorR + ",fillColorG:" + fillColorG + ",fillColorB:" + fillColorB + ",borderColor:" + borderColor + ",defaultRadius:" + defaultRadius);
        } catch (Exception e) {
            log("initParam exception:" + e.getMessage());
        }
    }

    /**
     * The marker is replaced and the overlay redrawn only when a map is set.
     */
    public void showMarker(LatLng latLng, String userName) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trans_marker))
                .title(userName);
        if (map != null) {
            if (marker != null) {
                marker.remove();
            }
            marker = map.addMarker(markerOptions);
        }
        // Runs even without a map; updateOverlay then returns at once.
        updateOverlay(latLng);
    }

    /**
     * 移除围栏
     */
    public void removeGeofences(List requestId, HttpCallback<String> callback) {
        reportInfo("removeGenfence requestId:" + requestId);
        // Ids must be the string request ids set in createGeofence.
        geofencingClient.removeGeofences(requestId).addOnSuccessListener(activity, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                reportInfo("removeGenfence requestId:" + requestId + " success");
                callback.onSuccess("");
            }
        }).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                reportInfo("removeGenfence requestId:" + requestId + " fail");
                callback.onFail(e.getMessage());
            }
        });

    }

    /**
     * Must be called before showMarker or adjustZoomRange; adjustZoomRange uses the map without a
     * null check.
     */
    public void setMap(GoogleMap googleMap) {
        this.map = googleMap;
    }

    /**
     * 根据范围（用于绘制）来确定最大最小zoom
     */
    public void adjustZoomRange(LatLng bounds) {
        // Later calls, even after new limits from initParams, change nothing.
        if (zoomLimitApplied) {
            return;
        }
        zoomLimitApplied = true;
        // 45 dp is half the 90 dp bitmap, the circle's radius in pixels, so these zooms show
        // maxRadius or minRadius across that radius. A larger radius gives a lower zoom, so min
        // and max below put the two in order.
        float maxZoom = calculateZoom(maxRadius, DensityUtils.dp2px(activity, 45), bounds.latitude);
        float minZoom = calculateZoom(minRadius, DensityUtils.dp2px(activity, 45), bounds.latitude);
        map.setMinZoomPreference(Math.min(maxZoom, minZoom));
        map.setMaxZoomPreference(Math.max(maxZoom, minZoom));
        reportInfo("maxRadius:" + maxRadius + ",minRadius:" + minRadius + ",maxZoom:" + maxZoom + ",minZoom:" + minZoom);
    }

}
