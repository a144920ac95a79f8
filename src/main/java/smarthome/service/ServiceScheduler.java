package smarthome.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import timber.log.Timber;

/**
 * Restarts the whole process, for faults a restart of the screens does not clear (the local
 * http server): an alarm starts the launcher activity after the delay, then this process ends.
 */
public class ServiceScheduler {

    private static final int REQUEST_RESTART = 0x5e5;

    public static void scheduleRestart(Context context, long delayMillis) {
        Context appContext = context.getApplicationContext();
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (intent == null || alarmManager == null) {
            Timber.tag("ServiceScheduler").e("restart not scheduled");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, REQUEST_RESTART, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pendingIntent);
        Timber.tag("ServiceScheduler").i("process restart in " + delayMillis + " ms");
        Process.killProcess(Process.myPid());
    }
}
