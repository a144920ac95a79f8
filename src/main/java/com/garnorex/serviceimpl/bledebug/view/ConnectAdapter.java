/*
 * Binds each ConnectBean to a list row, showing its MAC, the advertising device's address and
 * RSSI, and a label and background colour for its connection state. Callers build it with a row
 * layout that holds the tv_mac, ble_mac, tv_rssi, tv_state and tv_state_desc views.
 */
package com.garnorex.serviceimpl.bledebug.view;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garnorex.serviceimpl.bledebug.bean.ConnectBean;
import com.garnorex.serviceimpl.shake.R;

import java.util.List;

public class ConnectAdapter extends BaseQuickAdapter<ConnectBean, BaseViewHolder> {
    /**
     * Hex colour strings are parsed on each bind: blue marks a found device, green a connected
     * one, and red a failed connection.
     */
    private final String blueColor = "#0000FF";
    private final String greenColor = "#00FF00";
    private final String redColor = "#FF0000";

    public ConnectAdapter(int layoutResId, List<ConnectBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConnectBean bean) {
        holder.setText(R.id.tv_mac, bean.mac);
        TextView tv_state = holder.findView(R.id.tv_state);
        TextView tv_state_desc = holder.findView(R.id.tv_state_desc);
        // Address and RSSI are written only when bluetoothDevice is set; otherwise those views
        // keep their earlier text.
        if (bean.bluetoothDevice != null) {
            holder.setText(R.id.ble_mac, bean.advertisingDevice.device.getAddress());
            // Appending an empty string turns the RSSI into text, so -60 shows as "-60".
            holder.setText(R.id.tv_rssi, bean.advertisingDevice.rssi + "");
        }
        // Connection state: -1 idle, 0 found, 1 connecting, 2 connected, 3 connect fail
        switch (bean.state) {
            // Idle and connecting set only the label and leave the background as it was; a state
            // outside -1 to 3 changes neither view.
            case -1:
                tv_state_desc.setText("idle");
                break;
            case 0:
                tv_state_desc.setText("found");
                tv_state.setBackgroundColor(Color.parseColor(blueColor));
                break;
            case 1:
                tv_state_desc.setText("connecting");
                break;
            case 3:
                tv_state_desc.setText("connect fail");
                tv_state.setBackgroundColor(Color.parseColor(redColor));
                break;
            case 2:
                tv_state_desc.setText("connected");
                tv_state.setBackgroundColor(Color.parseColor(greenColor));
                break;
        }
    }
}
