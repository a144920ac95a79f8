package smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.serviceinterface.event.NotifyMessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives push messages that arrive while the app runs and posts them as NotifyMessageEvent.
 * The sender (the push service) broadcasts ACTION within the app, with the message JSON under
 * "push_data" and the house under "notification_houseId" (the same extras the launch intent of
 * a tapped notification carries).
 */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.garnorex.smarthome.action.PUSH_MESSAGE";

    public static NotificationReceiver register(Context context) {
        NotificationReceiver receiver = new NotificationReceiver();
        ReceiverUtils.registerReceiverCompat(context, receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("push_data");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        EventBus.getDefault().post(new NotifyMessageEvent(message, intent.getStringExtra("notification_houseId")));
    }
}
