/*
 * Shows rooms as single-choice rows with a name and a check box, working like the device list. The
 * constructor copies each caller's room so selection marks stay inside the adapter.
 * setSelectedRoom can preselect a room by id, each click runs toggleItem to uncheck the other
 * rooms and flip the clicked one, and getSelectedRoom returns the first checked room or null.
 */
package com.garnorex.widget.dailylight.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.widget.R;
import com.garnorex.widget.bean.Room;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.RoomViewHolder> {


    /**
     * Entries are cast to Room on every read, so only Room copies belong here.
     */
    private List rooms = new ArrayList();

    public RoomListAdapter(List rooms) {
        for (Object room : rooms) {
            this.rooms.add(((Room) room).copy());
        }
        // Here rooms is the constructor parameter, so this logs the caller's list, not the copies.
        Timber.tag("RoomListAdapter").i("adapter rooms:" + rooms);
    }

    private void toggleItem(Room room, View v) {
        for (int i = 0; i < rooms.size(); i++) {
            // Identity check: only the clicked row's own copy escapes being unchecked.
            if (rooms.get(i) != room)
                ((Room) rooms.get(i)).checked = false;
        }
        // Flipping lets a click on the checked room clear it, leaving no room selected.
        room.checked = !room.checked;
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public Room getSelectedRoom() {
        for (Object o : rooms) {
            if (((Room) o).checked) {
                return (Room) o;
            }
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        Room room = (Room) rooms.get(position);
        holder.nameText.setText(room.name);
        holder.checkBox.setChecked(room.checked);
        // A click listener, not a check change listener, so setChecked above triggers no toggle.
        holder.checkBox.setOnClickListener(v -> toggleItem(room, v));
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.daily_light_item_room_list, parent, false);
        return new RoomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    class RoomViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;

        RoomViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_room_name);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

    public void setSelectedRoom(Room room) {
        if (room == null) return;
        for (Object object : rooms) {
            Room temp = (Room) object;
            // Compares id since the adapter holds copies; stops at the first match and does not
            // redraw.
            if (temp.id.equals(room.id)) {
                temp.checked = true;
                break;
            }
        }
    }

}
