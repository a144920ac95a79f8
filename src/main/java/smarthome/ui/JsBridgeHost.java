package smarthome.ui;

import com.garnorex.serviceinterface.LoggerService;

/**
 * What JsBridgeHandler needs from the screen that hosts the main web view (CoreActivity).
 */
public interface JsBridgeHost {
    /** True only if every permission in perms is granted. */
    boolean checkPermissions(String[] perms);

    /** The log service, or null while it cannot be found. */
    LoggerService getLoggerService();
}
