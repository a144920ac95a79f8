/*
 * Backs a single-choice RecyclerView list of devices with a radio button on each row. The choice
 * is kept in each Device's checked field, so the adapter finds it by scanning items. A tap on an
 * unchecked row clears every flag, sets the tapped one and redraws all rows; the owner reads the
 * result with getSelectedItem.
 */
package com.garnorex.widget.devices.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceConfiguration_1_1_Adapter extends RecyclerView.Adapter<DeviceConfiguration_1_1_Adapter.ViewHolder> {

    private List<Device> items;
    private Context context;

    public DeviceConfiguration_1_1_Adapter(Context context){
        items = new ArrayList<>();
        this.context = context;
    }

    /**
     * Appends and does not notify, so the caller has to redraw.
     */
    public void addItems(List<Device> infos){
        items.addAll(infos);
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_configuration_1_1_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the first checked device in list order, or null when none is checked or the list is
     * empty.
     */
    public Device getSelectedItem(){
        for(Device item : items){
            if(item.checked){
                return item;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // One row alone gets the background rounded all round. Otherwise the row gets the top,
        // plain or bottom background by position, so 3 rows get top, plain and bottom.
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

        final Device device = items.get(position);
        holder.name.setText(device.name);
        Glide.with(context).load(device.picture).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.image);
        if (position == (items.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.radioButton.setChecked(device.checked);
        // Set on each bind so that a recycled holder acts on its current device.
        holder.radioButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected changes nothing, and its radio button
                // stays checked.
                if(device.checked){
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Clearing all flags first keeps at most one device checked. The full redraw then
                // unchecks the radio button of the row chosen before.
                for(Device item : items){
                    item.checked = false;
                }
                device.checked = true;
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;

        public View divider;
        public RadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.device_image);
            name = itemView.findViewById(R.id.device_name_tv);
            radioButton = itemView.findViewById(R.id.check_radiobutton);
            divider = itemView.findViewById(R.id.line);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
