/*
 * Maps the two screen broadcasts one to one onto ScreenStatusReceiveEvent. Nothing is stored, so
 * every broadcast posts an event, repeated ones included. register creates, registers and returns
 * a receiver, and the caller keeps it to hand to unregister later.
 */
package smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.serviceinterface.event.ScreenStatusReceiveEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts ScreenStatusReceiveEvent(true) when the screen turns on and (false) when it turns off.
 */
public class LDSScreenStatusReceiver extends BroadcastReceiver {

    public static LDSScreenStatusReceiver register(Context context) {
        LDSScreenStatusReceiver receiver = new LDSScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ReceiverUtils.registerReceiverCompat(context, receiver, filter, Context.RECEIVER_EXPORTED);
        return receiver;
    }

    /**
     * A null receiver is ignored. Unregistering one that is not registered throws
     * IllegalArgumentException, which is swallowed, so a second call does no harm.
     */
    public static void unregister(Context context, LDSScreenStatusReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action posts nothing, so an unexpected intent cannot be reported as a screen
        // change.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            EventBus.getDefault().post(new ScreenStatusReceiveEvent(true));
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            EventBus.getDefault().post(new ScreenStatusReceiveEvent(false));
        }
    }
}
