/*
 * Shows the live page's operation items as a four-column grid of text cells built in code. Each
 * cell takes its label and enabled state from its OpItem, and its selected state from the last
 * IPCLiveAction passed to update. update and setDataList both end in a full rebind through
 * notifyDataSetChanged. Taps go through onItemClick to the LiveControlListener. The speakHalf cell
 * also uses the static hold-to-talk handler shared with VerLiveController.
 */
package com.garnorex.newui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.OpItem;
import com.garnorex.utils.LiveControlListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Grid of the live page's operation items; a tap on an item calls its control. Toggle items (light,
 * siren, record, talk, tracking, path, focus) show their state as selected, from the live action they observe.
 */
public class ShrinkGridRecyclerView extends RecyclerView implements Observer {

    private final ArrayList<OpItem> items = new ArrayList<>();
    private LiveControlListener listener;
    private IPCLiveAction action;

    public ShrinkGridRecyclerView(Context context) {
        this(context, null);
    }

    public ShrinkGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // The padding values are raw pixels, not dp.
                view.setPadding(8, 16, 8, 16);
                // an item that is on (selected) shows in orange; off and disabled keep the theme's colours
                ColorStateList colors = view.getTextColors();
                // A ColorStateList takes the first entry that matches, so a disabled cell keeps
                // the theme's empty-state colour even when it is selected. Selected cells show
                // orange, and the empty set catches every other case with the default colour.
                view.setTextColor(new ColorStateList(
                        new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
                        new int[]{colors.getColorForState(new int[0], 0), Color.parseColor("#FF6A00"), colors.getDefaultColor()}));
                return new ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // Positions index straight into items, because getItemCount returns items.size().
                OpItem item = items.get(position);
                TextView view = (TextView) holder.itemView;
                // Falls back to the item's key when it has no description name.
                view.setText(item.getDescName() != null ? item.getDescName() : item.key);
                view.setEnabled(item.isStateEnabled());
                view.setSelected(isOn(item));
                view.setTag(item.key);
                // Both the click listener and the touch listener below are set on every bind, and
                // the touch listener is cleared to null for every item except speakHalf. A
                // recycled cell therefore never keeps a previous item's handlers. For speakHalf,
                // the touch handler consumes the gesture while the item is enabled and a listener
                // is set, so this click never reaches onItemClick for it.
                view.setOnClickListener(v -> onItemClick(item));
                // speakHalf is held to talk; the other items are tapped
                view.setOnTouchListener(item == OpItem.speakHalf
                        ? (v, event) -> item.isStateEnabled() && VerLiveController.holdToTalk(listener, event) : null);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    private void onItemClick(OpItem item) {
        // Taps on disabled items, or taps made before a listener is set, are dropped here.
        if (listener == null || !item.isStateEnabled()) {
            return;
        }
        // The items are compared by identity, one branch each. An item with no branch here, such
        // as speakHalf, does nothing on click.
        if (item == OpItem.record) listener.onRecordClick();
        else if (item == OpItem.snap) listener.onSnapShot();
        else if (item == OpItem.speakFull) listener.onTalkClick();
        else if (item == OpItem.alarm) listener.onAlarmClick();
        else if (item == OpItem.light) listener.onLightClick();
        else if (item == OpItem.sdcard) listener.onSdcardClick();
        else if (item == OpItem.album) listener.onAlbumClick();
        else if (item == OpItem.path) listener.onPathClick();
        else if (item == OpItem.tracking) listener.onTrackingClick();
        else if (item == OpItem.focus) listener.onFocusClick();
        else if (item == OpItem.multiView) listener.onMultiCamClick();
        else if (item == OpItem.onoff) listener.onPowerClick();
        else if (item == OpItem.ai) listener.onAIClick();
    }

    /**
     * Every item reads as off until the first IPCLiveAction arrives through update.
     */
    private boolean isOn(OpItem item) {
        if (action == null) return false;
        if (item == OpItem.light) return action.isLightOn();
        if (item == OpItem.alarm) return action.isAlarm();
        if (item == OpItem.record) return action.isRecording();
        // Both speak items share the one talking flag.
        if (item == OpItem.speakHalf || item == OpItem.speakFull) return action.isTalking();
        if (item == OpItem.tracking) return action.isTrackingMode();
        if (item == OpItem.path) return action.isPathOn();
        if (item == OpItem.focus) return action.isFocusing();
        return false;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any other argument keeps the previous action, but the grid is still rebound.
        if (arg instanceof IPCLiveAction) {
            action = (IPCLiveAction) arg;
        }
        refreshItems();
    }

    public void setOnEventCallback(LiveControlListener listener) {
        this.listener = listener;
    }

    /**
     * The raw list's elements are cast to OpItem when bound. A null list leaves the grid empty.
     */
    public void setDataList(ArrayList list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        refreshItems();
    }

    /**
     * Rebinds every visible cell, with no diffing, so the labels, enabled states and selected
     * states are recomputed each time.
     */
    public void refreshItems() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void adjustItemSize() {
        refreshItems();
    }

    /**
     * With the listener gone, onItemClick returns early and the hold-to-talk handler returns
     * false.
     */
    public void release(String reason) {
        listener = null;
    }
}
