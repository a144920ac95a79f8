/*
 * Every CONNECTIVITY_ACTION broadcast posts an event, changed or not. The event carries the
 * status, the name recorded at the previous broadcast, and the current name. lastNetworkName is
 * updated after each post, so old and new names pair up across consecutive broadcasts. The first
 * event after register has "" as the old name. networkName derives the current name from the
 * active network and turns any exception into "".
 */
package smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.ReceiverUtils;
import com.garnorex.serviceinterface.event.NetWorkStatusEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Turns connectivity broadcasts into NetWorkStatusEvent (status from
 * AppInfoUtils.getNetworkType, 0 = offline) with the previous and current network names.
 * The broadcast is sticky, so registering posts the current state once.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private String lastNetworkName = "";

    @SuppressWarnings("deprecation")
    public static NetworkChangeReceiver register(Context context) {
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        ReceiverUtils.registerReceiverCompat(context, receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = AppInfoUtils.getNetworkType(context);
        String name = networkName(context);
        Timber.tag("NetworkChangeReceiver").i("network status:" + status + ", " + lastNetworkName + " -> " + name);
        EventBus.getDefault().post(new NetWorkStatusEvent(status, lastNetworkName, name));
        // This update must come after the post, so the event carries the old name; swapping the
        // two lines would make both names equal.
        lastNetworkName = name;
    }

    /** Wi-Fi: the SSID; other networks: their type name; offline: "". */
    @SuppressWarnings("deprecation")
    private static String networkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as offline and gives "".
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
                if (wifi != null && wifi.getSSID() != null) {
                    // getSSID returns the name in double quotes, so "\"Home\"" becomes "Home";
                    // every quote is removed, including any inside the name itself.
                    return wifi.getSSID().replace("\"", "");
                }
            }
            // Also reached on Wi-Fi when no SSID is available, giving the type name, such as
            // "WIFI".
            return info.getTypeName();
        } catch (Exception e) {
            // Any exception yields "", which cannot be told apart from being offline.
            return "";
        }
    }
}
