/*
 * Item listener for the online-device picker. A tap passes the tapped position and the item array
 * given at construction to the chosen ItemSelectListener, then records the dialog click for
 * analytics. Position 0 is the picker's all-devices entry.
 */
package com.garnorex.serviceimpl.shake;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

class ItemDialogClickListener implements DialogInterface.OnClickListener {
    final MeshDeviceListActivity.ItemSelectListener listener;

    final String[] finalStrings;
    final MeshDeviceListActivity activity;

    ItemDialogClickListener(MeshDeviceListActivity activity, MeshDeviceListActivity.ItemSelectListener listener, String[] finalStrings) {
        this.activity = activity;
        this.listener = listener;
        this.finalStrings = finalStrings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 处理设备选择
        listener.onItemSelected(which, finalStrings);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
