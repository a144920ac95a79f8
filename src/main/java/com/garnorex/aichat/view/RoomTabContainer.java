/*
 * Builds a horizontally scrolling row of text tabs from ItemData rooms, each tab showing the
 * room's subtitle and its selected flag. Tapping a tab flips that flag on the ItemData itself,
 * updates the tab's selected look and reports the position and room to the listener. addTabs
 * appends after any existing tabs, so rebuilding the row without clearTabs duplicates them.
 */
package com.garnorex.aichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garnorex.aichat.R;
import com.garnorex.aichat.adapter.ItemData;

import java.util.List;

/**
 * A row of room tabs (title = room id, subtitle = room name). A tap toggles the tab's selected
 * state and tells the listener.
 */
public class RoomTabContainer extends HorizontalScrollView {

    public interface OnRoomTabClickListener {
        void onRoomTabClick(int position, ItemData room);
    }

    /**
     * The single child that the scroll view holds; every tab goes into it.
     */
    private final LinearLayout tabs;
    private OnRoomTabClickListener listener;

    public RoomTabContainer(Context context) {
        this(context, null);
    }

    public RoomTabContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    public void clearTabs() {
        tabs.removeAllViews();
    }

    public void addTabs(List<ItemData> rooms) {
        // 8 dp converted to pixels; at a density of 2.0 that gives 16 px vertical and 32 px
        // horizontal padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < rooms.size(); i++) {
            ItemData room = rooms.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(room.subtitle);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad * 2, pad, pad * 2, pad);
            tab.setBackgroundResource(R.drawable.ai_chat_room_tab_bg);
            tab.setSelected(room.selected);
            // This is the index within the list passed to this call, captured for each tab's click
            // handler.
            int position = i;
            tab.setOnClickListener(v -> {
                // The click changes the caller's ItemData in place, so other holders of that list
                // see the new state; the other tabs are not deselected.
                room.selected = !room.selected;
                v.setSelected(room.selected);
                if (listener != null) {
                    listener.onRoomTabClick(position, room);
                }
            });
            tabs.addView(tab);
        }
    }

    /**
     * With null, clicks are no longer reported, but the selection still toggles.
     */
    public void setOnRoomTabClickListener(OnRoomTabClickListener listener) {
        this.listener = listener;
    }
}
