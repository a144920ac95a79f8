/*
 * Backs a grid of chosen devices, where each cell shows a device's name and its picture loaded
 * with Glide. Each cell also has a close icon that removes that device, tells the registered
 * listener it was unchecked, and redraws the grid. addDevice and removeDevice change the list
 * without calling notifyDataSetChanged, so the grid shows those changes only after a redraw is
 * triggered.
 */
package com.garnorex.widget.devices.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceGridAdapter extends BaseAdapter {
    /**
     * Positions index straight into this list, so list order is grid order; getCount, getItem and
     * getView all read it.
     */
    private List<Device> devices = new ArrayList<>();
    private Context context;

    public interface OnDeviceCheckedChangedListener {
        void onDeviceChecked(Device device, boolean checked);
    }

    private OnDeviceCheckedChangedListener listener;

    public DeviceGridAdapter(Context context) {
        this.context = context;
    }

    public void addDevice(Device d) {
        devices.add(d);
    }

    public void removeDevice(Device d) {
        // List.remove(Object) drops only the first element equal to d, so a device added twice
        // stays once.
        devices.remove(d);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell is reused and only a missing one is inflated; the child views are looked
        // up again on every bind because no holder is kept.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.device_configuration_multi_top_gridview_item, viewGroup, false);
        }

        ImageView image = view.findViewById(R.id.device_image_iv);
        TextView nameView = view.findViewById(R.id.device_name_tv);
        Device d = devices.get(i);
        nameView.setText(d.name);
        Glide.with(context).load(d.picture).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(image);
        ImageView btn = view.findViewById(R.id.close_iv);
        // The click listener is replaced on each bind, so a recycled cell's close icon always acts
        // on the device now at its position.
        btn.setOnClickListener(v -> {
            onCloseClicked(d, v);
        });
        return view;
    }

    /**
     * The device is removed before notifyDataSetChanged so the redraw sees the shorter list; the
     * listener gets checked=false for the same device.
     */
    private void onCloseClicked(Device d, View v) {
        devices.remove(d);
        if (listener != null) {
            listener.onDeviceChecked(d, false);
        }
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnDeviceCheckedChangedListener(OnDeviceCheckedChangedListener listener) {
        this.listener = listener;
    }
}
