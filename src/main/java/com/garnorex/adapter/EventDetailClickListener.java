/*
 * Forwards a click to the static EventListAdapter.ViewHolder.onEventClick with the view holder and
 * item callback captured at construction, plus the clicked view.
 */
package com.garnorex.adapter;

import android.view.View;

public final class EventDetailClickListener implements View.OnClickListener {
    public final EventListAdapter.ViewHolder viewHolder;
    private final EventListAdapter.OnItemClickListener onItemClickListener;

    public EventDetailClickListener(EventListAdapter.ViewHolder viewHolder, EventListAdapter.OnItemClickListener onItemClickListener) {
        this.viewHolder = viewHolder;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public final void onClick(View view) {
        // Both references are passed unchanged, with no null check.
        EventListAdapter.ViewHolder.onEventClick(this.viewHolder, this.onItemClickListener, view);
    }
}
