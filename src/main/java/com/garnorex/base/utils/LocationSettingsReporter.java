/*
 * Reports through a LoggerService, looked up via ARouter, that the location system settings were
 * turned off or on. Reporting happens only for request codes 137 and 139. Both methods send the
 * same event name and differ only in the boolean flag. Nothing is reported when no service is
 * returned or the code is any other value.
 */
package com.garnorex.base.utils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.serviceinterface.LoggerService;

import java.util.List;

public class LocationSettingsReporter {

    public void reportLocationSettingsOff(int requestCode, List<String> deniedPermission) {
        LoggerService loggerService = ARouter.getInstance().navigation(LoggerService.class);
        if (loggerService == null) {
            return;
        }
        // Codes 137 and 139 share one report. Every other code falls through to default and does
        // nothing.
        switch (requestCode) {
            case 137:
            case 139:
                loggerService.reportPermissionSensorsData("ClickLocationSystemSettings", false);
                break;
            default:
                break;
        }
    }

    public void reportLocationSettingsOn(int requestCode, List<String> deniedPermission) {
        LoggerService loggerService = ARouter.getInstance().navigation(LoggerService.class);
        if (loggerService == null) {
            return;
        }
        switch (requestCode) {
            case 137:
            case 139:
                loggerService.reportPermissionSensorsData("ClickLocationSystemSettings", true);
                break;
            default:
                break;
        }
    }
}
