/*
 * Click handler for the direction picker dialog. It relabels the activity's direction button, with
 * item 0 shown as the first label and any other item as the second. It sends the picked index as
 * the "direction" field through the activity's sendEffect, then closes the dialog.
 */
package com.garnorex.serviceimpl.shake.mesh;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

class DirectionListener implements DialogInterface.OnClickListener {
    final DiyActivity activity;

     DirectionListener(DiyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.directionButton.setText("选择执行方向:" + (which == 0 ? "正向" : "反向"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("direction", which);
            activity.sendEffect(jsonObject);
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        // This sits after the try block, so the click is tracked even when building or sending the
        // JSON throws.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
