/*
 * Backs a RecyclerView list of devices with a checkbox on each row, so the user can check several
 * devices up to a cap set through setMaxSelectCount. The checked state lives in each Device's
 * checked field, not in the adapter, so counts and checked lists are worked out by scanning items.
 * A checkbox click either flips that field, reports it to the OnDeviceCheckedListener and redraws
 * all rows, or, when the cap is reached, sets the box back and shows a toast. Callers fill the
 * list with addItems and must call notifyDataSetChanged themselves.
 */
package com.garnorex.widget.devices.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfigurationMultiAdapter extends RecyclerView.Adapter<DeviceConfigurationMultiAdapter.ViewHolder> {

    private List<Device> items;
    private Context context;
    private OnDeviceCheckedListener listener;
    /**
     * Stays 0 until setMaxSelectCount is called. At 0 the test in onItemClick never lets an
     * unchecked device become checked.
     */
    private int maxSelectCount;

    public interface OnDeviceCheckedListener{
         void onDeviceChecked(Device device, boolean checked);
    }

    public DeviceConfigurationMultiAdapter(Context context, OnDeviceCheckedListener listener){
        items = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends to what is already there and does not notify the RecyclerView, so the caller has to
     * redraw afterwards.
     */
    public void addItems(List<Device> infos){
        items.addAll(infos);
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_configuration_multi_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Scans all items on every call, so it also counts flags that were changed from outside the
     * adapter.
     */
    public int getCheckedCount(){
        int checkCount = 0;
        for(Device device : items){
            if(device.checked){
                ++checkCount;
            }
        }
        return checkCount;
    }

    public List<Device> getCheckedItems(){
        List<Device> checkedItems = new ArrayList<>();
        for(Device device : items){
            if(device.checked){
                checkedItems.add(device);
            }
        }
        return checkedItems;
    }

    /**
     * Returns the live list itself, so a caller that sets checked on these devices changes what
     * the adapter shows on its next redraw.
     */
    public List<Device> getItems(){
        return items;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // A single row gets the background that is rounded all round. Otherwise the first row gets
        // the top background, the last row the bottom one and the rest the plain one; with 3
        // items, positions 0, 1 and 2 get top, plain and bottom.
        if(items.size() == 1){
            holder.itemView.setBackgroundResource(R.drawable.corners_item_bg);
        }else {
            if(position == 0){
                holder.itemView.setBackgroundResource(R.drawable.top_item_bg);
            }else if(position == items.size() - 1){
                holder.itemView.setBackgroundResource(R.drawable.bottom_item_bg);
            }else{
                holder.itemView.setBackgroundResource(R.drawable.item_bg);
            }
        }

        Device device = items.get(position);
        holder.name.setText(device.name);
        Glide.with(context).load(device.picture).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.image);
        // The last row hides its divider.
        if (position == (items.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.checkBox.setChecked(device.checked);
        // The listener is set again on every bind because recycled holders get a new device. The
        // lambda captures this row's device and holder.
        holder.checkBox.setOnClickListener(view -> onItemClick(device, holder, view));
    }

    /**
     * Unchecking is always allowed, but checking is allowed only while fewer than maxSelectCount
     * devices are checked. With a cap of 4 and 4 already checked, tapping a fifth finds 4 < 4
     * false, so that device stays unchanged.
     */
    private void onItemClick(Device device, ViewHolder holder, View view) {
        int count = getCheckedCount();

        if (device.checked || count < maxSelectCount) {
            device.checked = !device.checked;
            if (listener != null) {
                listener.onDeviceChecked(device, device.checked);
            }
            // Rebinds every row so that each checkbox matches its device's flag again.
            notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // The CheckBox has already flipped itself on the click, so it is set back to unchecked to
        // match the unchanged flag.
        holder.checkBox.setChecked(false);

        Toast.makeText(context, context.getString(R.string.widget_device_max_select_tip, maxSelectCount), Toast.LENGTH_SHORT).show();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;
        public CheckBox checkBox;
        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.device_image);
            name = itemView.findViewById(R.id.device_name_tv);
            checkBox = itemView.findViewById(R.id.check_box);
            divider = itemView.findViewById(R.id.line);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must be called before the user can tap, or the cap of 0 applies.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }
}
