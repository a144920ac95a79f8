package fendevex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/** The runtime permissions the mesh layer needs on this Android version. */
public class BleCompat {

    /** Bluetooth scan/connect from Android 12, location before. */
    public static String[] neededPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public static boolean hasNeededPermissions(Context context) {
        return EasyPermissions.hasPermissions(context, neededPermissions());
    }

    /** Whether one of the needed permissions is denied with "don't ask again". */
    public static boolean neededPermissionPermanentlyDenied(Activity activity) {
        if (activity == null) {
            return false;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : neededPermissions()) {
            if (!EasyPermissions.hasPermissions(activity, permission)) {
                denied.add(permission);
            }
        }
        return !denied.isEmpty() && EasyPermissions.somePermissionPermanentlyDenied(activity, denied);
    }
}
