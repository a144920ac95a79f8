/*
 * Turns shaking the device into opening the debug menu. handleShake registers this object as the
 * accelerometer listener, and onSensorChanged checks each reading against the jumpShake switch, a
 * force threshold and a one-second gap. A reading that passes all three starts ShakeActivity from
 * the stored application context. jumpShake starts false, so nothing opens until
 * setJumpShake(true).
 */
package com.garnorex.serviceimpl.shake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.serviceinterface.ShakeService;

/**
 * Shake to open the debug tools: listens to the accelerometer; while jumping is on, a shake opens
 * the debug menu (ShakeActivity).
 */
@Route(path = "/shakeService/shake")
public class ShakeServiceImpl implements ShakeService, SensorEventListener {

    /** Acceleration (m/s², gravity included) above which a movement counts as a shake. */
    private static final float SHAKE_ACCELERATION = 19f;
    /** One shake is many readings: the menu opens once per second at most. */
    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * The application context from init or from the latest handleShake; sensor callbacks have no
     * activity, so the menu is started from this context.
     */
    private Context context;
    private boolean jumpShake;
    /**
     * The time the menu last opened, 0 at first, so the first strong shake always passes the gap
     * check.
     */
    private long lastShake;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleShake(Activity _this) {
        // The application context is stored instead of the activity, so the registered listener
        // does not hold the activity.
        context = _this.getApplicationContext();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer, nothing is registered and shakes are never
        // detected.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            // Unregistering first means repeated handleShake calls leave one registration, not
            // several.
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void jumpShakeActivity(Context _this) {
        Intent intent = new Intent(_this, ShakeActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; onSensorChanged always passes the application context, so the
        // flag is added on that path.
        if (!(_this instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        _this.startActivity(intent);
    }

    @Override
    public void setJumpShake(boolean mJumpShake) {
        jumpShake = mJumpShake;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        // The magnitude includes gravity, about 9.8 at rest, so 19 is roughly twice gravity:
        // readings of (12, 10, 10) give sqrt(344) ≈ 18.5 and are ignored, while (15, 10, 10) give
        // sqrt(425) ≈ 20.6 and open the menu if more than a second has passed since the last
        // opening.
        if (jumpShake && Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION && now - lastShake > SHAKE_INTERVAL_MS) {
            lastShake = now;
            jumpShakeActivity(context);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
