/*
 * Turns headset broadcasts into calls on one Listener fixed at construction: a wired plug or
 * unplug becomes onHeadsetPlug, a Bluetooth connection state change becomes onBLEHeadsetPlug, and
 * the Bluetooth adapter turning off becomes onBluetoothOff.
 */
package com.garnorex.newui.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Wired and Bluetooth headset plug events.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    public interface Listener {
        void onBLEHeadsetPlug(boolean isConnected);

        void onBluetoothOff();

        void onHeadsetPlug(boolean isConnected);
    }

    private final Listener listener;

    public HeadsetPlugReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both constants name the same action string, so either spelling matches; a missing
        // "state" extra counts as unplugged (0).
        if (Intent.ACTION_HEADSET_PLUG.equals(action) || AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
            listener.onHeadsetPlug(intent.getIntExtra("state", 0) == 1);
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // Only STATE_CONNECTED counts as connected; connecting, disconnecting and a missing
            // extra (0) all report false.
            listener.onBLEHeadsetPlug(intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0) == BluetoothProfile.STATE_CONNECTED);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
            // Other adapter states, such as turning on, are ignored.
            listener.onBluetoothOff();
        }
    }
}
