/*
 * Retries a provisioning connection. When the controller has a device scanner, it rescans for the
 * same MAC address and connects to the Bluetooth device the scan returns; otherwise it connects at
 * once with the stored device. A successful scan resets the retry counter, and its fresh scan
 * record and device replace those held by the provisioning device and the controller's target. A
 * scan error before any result reports a scan-timeout step and falls back to the cached device.
 */
package com.telink.ble.mesh.foundation;

import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.serviceimpl.reporters.AddDeviceStepBean;
import com.garnorex.serviceimpl.reporters.AddDeviceStepCode;
import com.telink.ble.mesh.entity.NetworkingDeviceWrapper;
import com.telink.ble.mesh.entity.ProvisioningDevice;

import java.util.concurrent.atomic.AtomicBoolean;

import fendevex.MeshLog;

class ScanRetryTask implements Runnable {

    final MeshController meshController;

    final ProvisioningDevice provisioningDevice;

    ScanRetryTask(MeshController meshController, ProvisioningDevice provisioningDevice){
        this.meshController = meshController;
        this.provisioningDevice = provisioningDevice;
    }

    @Override
    public void run() {
        if (null != meshController.deviceScanner) {
            // Shared by both callbacks so that an error arriving after a result was delivered does
            // not start a second connect.
            AtomicBoolean isFound = new AtomicBoolean(false);
            String macAddress = provisioningDevice.getBluetoothDevice().getAddress();
            meshController.logStep("retry 重新连接，重新扫描设备:" + macAddress);
            // The filter passes only unprovisioned mesh advertisements; the final string is a
            // label that identifies this scan.
            meshController.deviceScanner.seekForTargetBloothDevice(new UnProvisionScanFilter(this),true,macAddress,"mesh 配网 retryScanAndConnect(" + macAddress + ")")
                    .subscribeOn(RequestScheduler.getScheduler())
                    .subscribe(result -> {
                        onDeviceFound(provisioningDevice, isFound, (NetworkingDeviceWrapper) result);
                    } , throwable -> {
                        onScanFailed(isFound, provisioningDevice, (Throwable) throwable);
                    });
        } else {
            meshController.connectDevice(provisioningDevice.getBluetoothDevice(), provisioningDevice.getConnectParams());
        }
    }

    private void onDeviceFound(ProvisioningDevice provisioningDevice, AtomicBoolean isFound, NetworkingDeviceWrapper result) {
        meshController.retryCount = 0;
        MeshLog.v("mesh: 第:" + meshController.retryCount + " 次重试重连 重新扫描获取到新设备: macAddress=" + provisioningDevice.getBluetoothDevice().getAddress() + "   bluetoothDevice=" + result.bluetoothDevice);
        isFound.set(true);
        // The record and device are swapped before connecting, so the connection uses the freshly
        // advertised device rather than the cached one.
        provisioningDevice.setScanRecord(result.scanRecord);
        provisioningDevice.setBluetoothDevice(result.bluetoothDevice);
        meshController.targetDevice = result.bluetoothDevice;
        meshController.connectDevice(provisioningDevice.getBluetoothDevice(), provisioningDevice.getConnectParams());
    }

    private void onScanFailed(AtomicBoolean isFound, ProvisioningDevice provisioningDevice, Throwable throwable) {
        if (!isFound.get()) {
            AddDeviceStepBean st = new AddDeviceStepBean("扫描设备失败，使用缓存中的ble数据进行连接", AddDeviceStepCode.CODE_SCAN_BLE_DEVICE_TIMEOUT.getCode());
            meshController.reportStep(st);
            MeshLog.e("mesh: retry 重新扫描获取到新设备失败: macAddress=" + provisioningDevice.getBluetoothDevice().getAddress() + " exception=" + throwable);
            // Connects with the stored device and its connect params, the same ones used when no
            // scanner exists.
            meshController.connectDevice(provisioningDevice.getBluetoothDevice(), provisioningDevice.getConnectParams());
        }
    }
}
