package smarthome.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import timber.log.Timber;

/**
 * Restarts the app's screens in the running process: after the delay the launcher activity is
 * started in a new task, which closes every activity of the old one.
 */
public class AppRestartHelper {

    public static void restart(Context context, long delayMillis) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            if (intent == null) {
                Timber.tag("AppRestartHelper").e("no launch intent, restart skipped");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        }, delayMillis);
    }
}
