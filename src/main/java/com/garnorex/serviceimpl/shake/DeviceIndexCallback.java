/*
 * Reports the result of a private device-index write as a long toast on the given activity. A
 * failure shows the message and the error data, and a success shows the index the SDK returned.
 */
package com.garnorex.serviceimpl.shake;

import android.widget.Toast;

import fendevex.callback.MeshCustomcmdCallback;

class DeviceIndexCallback extends MeshCustomcmdCallback<Integer> {
    final MeshDeviceListActivity activity;

    DeviceIndexCallback(MeshDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int resultCode, String msg, Object data) {
        Toast.makeText(activity, "设置deviceIndex失败,msg:" + msg + ",data:" + data, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Integer data) {
        int index = data;
        Toast.makeText(activity, "设置deviceIndex:" + index + "成功", Toast.LENGTH_LONG).show();
    }
}
