package com.garnorex.smartcamera.logreport;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LoggerService;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera's log reports (live status, WebRTC errors) to the app's logger, with the camera and peer
 * they concern.
 */
public class LogReportManager {

    private static final LogReportManager INSTANCE = new LogReportManager();

    public static LogReportManager getInstance() {
        return INSTANCE;
    }

    public void reportEvent(String deviceId, String peerId, String event, String message) {
        LoggerService loggerService = (LoggerService) ARouter.getInstance().navigation(LoggerService.class);
        if (loggerService == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("peerId", peerId);
        loggerService.reportELK("LogReportManager", message, "error", event, "IPC", params);
    }
}
