/*
 * register reads the current location state before it registers, so an event is posted only when
 * the state really changes. onReceive ignores the intent's contents and reads the state again from
 * LocationManager on each broadcast. lastStatus is kept per receiver instance and drops repeated
 * broadcasts for the same state.
 */
package smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import com.garnorex.base.utils.ReceiverUtils;

import org.greenrobot.eventbus.EventBus;

import smarthome.event.GpsStatusEvent;

/**
 * Posts GpsStatusEvent (1 on, 0 off) when the system location switch changes. The providers
 * broadcast fires several times per switch, so only changes of the state are posted.
 */
public class GpsStatusReceiver extends BroadcastReceiver {

    /**
     * -1 matches neither status, but register overwrites it before registering, so the starting
     * state never produces an event.
     */
    private int lastStatus = -1;

    public static GpsStatusReceiver register(Context context) {
        GpsStatusReceiver receiver = new GpsStatusReceiver();
        receiver.lastStatus = locationStatus(context);
        ReceiverUtils.registerReceiverCompat(context, receiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = locationStatus(context);
        if (status != lastStatus) {
            lastStatus = status;
            EventBus.getDefault().post(new GpsStatusEvent(status));
        }
    }

    private static int locationStatus(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as off (0).
        return lm != null && LocationManagerCompat.isLocationEnabled(lm) ? 1 : 0;
    }
}
