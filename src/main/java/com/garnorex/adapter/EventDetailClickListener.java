package com.garnorex.adapter;

import android.view.View;

/**
 * Click handler tied to a single EventListAdapter.ViewHolder.
 */
public final class EventDetailClickListener implements View.OnClickListener {
    public final EventListAdapter.ViewHolder viewHolder;

    public EventDetailClickListener(EventListAdapter.ViewHolder viewHolder, EventListAdapter.OnItemClickListener onItemClickListener) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to onEventClick for the stored holder, passing null as the listener.
        EventListAdapter.ViewHolder.onEventClick(this.viewHolder, null, view);
    }
}
