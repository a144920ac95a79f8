package com.garnorex.serviceimpl;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnorex.serviceimpl.reporters.ConnectReporter;

import fendevex.MeshLog;
import fendevex.SIGMesh;

/**
 * Bluetooth on/off (ACTION_STATE_CHANGED), registered by BleMeshServiceImpl.initBleMesh. Off: the
 * mesh link is dropped, so the service gets onNetworkStatusChange(0) and reports every node
 * offline. On: auto-connect starts again (onNetworkStatusChange(1) once a node is reached).
 */
public class BluetoothChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            MeshLog.i("bluetooth off");
            SIGMesh.getInstance().disconnectAndIdle("bluetooth off");
        } else if (state == BluetoothAdapter.STATE_ON) {
            ConnectReporter.i("bluetooth on, autoConnect request");
            SIGMesh.getInstance().autoConnectWithoutDialog();
        }
    }
}
