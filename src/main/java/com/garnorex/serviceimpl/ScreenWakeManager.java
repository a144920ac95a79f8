/*
 * Tracks whether the screen counts as active, using a 30-second timer on the main looper.
 * resetScreenTimeout arms a task that clears the flag, recordScreenOn sets it, cancels that task
 * and logs the gap since its previous call, and setHoldScreen(true) forces it on.
 */
package com.garnorex.serviceimpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.garnorex.log.elk.ElkLogBuilder;

public class ScreenWakeManager {
    private boolean screenActive = true;
    private Runnable screenTimeoutTask;
    private Handler handler;
    private Context context;

    private boolean holdScreen = true;
    private long lastScreenOnTime = 0L; //(屏幕上一次被唤醒的时间)

    /**
     * While active it returns true without touching the context; otherwise it is true only when
     * not held and PowerManager reports the screen off.
     */
    public boolean canSleepScreen() {
        if (screenActive) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return !holdScreen && !powerManager.isScreenOn();
    }

    public ScreenWakeManager(Context context) {
        screenTimeoutTask = new Runnable() {
            @Override
            public void run() {
                screenActive = false;
            }
        };
        handler = new Handler(Looper.getMainLooper());

        this.context = context;
    }

    public void setHoldScreen(boolean hold) {
        holdScreen = hold;
        if (holdScreen) {
            screenActive = true;
        }
    }

    public void resetScreenTimeout() {
        handler.removeCallbacks(screenTimeoutTask);
        // Removing first leaves one pending timeout, so each call moves the deadline 30000 ms past
        // itself.
        handler.postDelayed(screenTimeoutTask, 30*1000);
    }

    public String recordScreenOn() {
        screenActive = true;

        handler.removeCallbacks(screenTimeoutTask);
        String message = "";
        if (lastScreenOnTime == 0L) {
            message = "屏幕点亮";
        } else {
            // Example: a previous call at 1000 ms and now 61000 ms appends 60000.
            message = "屏幕点亮" + "," + "息屏持续:" + (System.currentTimeMillis() - lastScreenOnTime);
        }
        lastScreenOnTime = System.currentTimeMillis();

        ElkLogBuilder.create(this)
                .message(message).level("info")
                .build().report();
        return message;
    }
}
