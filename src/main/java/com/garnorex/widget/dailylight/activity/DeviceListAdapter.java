/*
 * Shows devices in a RecyclerView as name and check box rows, with at most one device checked at a
 * time. The constructor fills the adapter with copies of the caller's devices, so ticking rows
 * changes only the adapter's own list. Callers may preselect with setSelectedItem and read the
 * choice back with getSelectedItem. Each check box click goes through toggleItem, which clears the
 * other rows, flips the clicked one and redraws the whole list.
 */
package com.garnorex.widget.dailylight.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {


    /**
     * Raw list whose entries are always cast back to Device, so it must hold only Device copies.
     */
    private List items = new ArrayList();


    public DeviceListAdapter(List devices) {
        // 拷贝，以免更改了adapter外部列表数据
        for (Object o : devices)
            items.add(((Device) o).copy());
    }

    private void toggleItem(Device device, View v) {
        // 排它，只能选择一个
        for (int i = 0; i < items.size(); i++) {
            // Compared by reference, so only the exact copy bound to the clicked row is spared.
            if (items.get(i) != device)
                ((Device) items.get(i)).checked = false;
        }
        // Flipping, not setting true, lets a second click on the checked row clear it and leave no
        // selection.
        device.checked = !device.checked;
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    public Device getSelectedItem() {
        for (Object item : items) {
            if (((Device) item).checked) {
                return (Device) item;
            }
        }
        // Null when nothing is checked, for example after the only checked row was clicked again.
        return null;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        Device item = (Device) items.get(position);
        holder.nameText.setText(item.name);
        // Detaching the listener first stops setChecked on a recycled box from firing a leftover
        // callback.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.checked);
        holder.checkBox.setOnClickListener(v -> {
            toggleItem(item, v);
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.daily_light_item_room_list, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_room_name);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

    public void setSelectedItem(Device device) {
        if (device == null) {
            return;
        }
        for (Object object : items) {
            Device temp = (Device) object;
            // Matches on deviceId because the adapter holds copies; the first match wins, other
            // rows stay as they are, and nothing is redrawn.
            if (temp.deviceId.equals(device.deviceId)) {
                temp.checked = true;
                break;
            }
        }
    }
}
