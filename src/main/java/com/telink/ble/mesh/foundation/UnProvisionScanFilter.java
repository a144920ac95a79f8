/*
 * Scan filter for the retry scan that accepts a device only when its raw advertisement parses as
 * an unprovisioned mesh advertisement, and logs the formatted bytes of each match.
 */
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.serviceinterface.listener.ScanDeviceRuleListener;
import com.telink.ble.mesh.entity.NetworkingDeviceWrapper;

import fendevex.MeshLog;
import fendevex.util.LDSMeshUtil;

class UnProvisionScanFilter implements ScanDeviceRuleListener {

    final ScanRetryTask scanRetryTask;

    UnProvisionScanFilter(ScanRetryTask scanRetryTask) {
        this.scanRetryTask = scanRetryTask;
    }

    @Override
    public boolean checkIsTarget(BluetoothDevice device, int rssi, byte[] scanRecord, ScanRecord scanRecord1) {
        // The decision rests on the device, the rssi and the raw byte array; a null wrapper means
        // the advertisement is not an unprovisioned mesh one.
        NetworkingDeviceWrapper mNetworkingDeviceWrapper = LDSMeshUtil.isMeshUnProvisionAdv(device, rssi, scanRecord);
        if(null != mNetworkingDeviceWrapper){
            MeshLog.v("checkIsTarget true" + AppInfoUtils.formatBytes(scanRecord));
        }
        return null != mNetworkingDeviceWrapper;
    }
}
