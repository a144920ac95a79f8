package com.garnorex.adapter;

import android.view.View;

/**
 * Click handler tied to a single EventListAdapter.ViewHolder.
 */
public final class EventActionClickListener implements View.OnClickListener {
    public final EventListAdapter.ViewHolder viewHolder;

    public EventActionClickListener(EventListAdapter.ViewHolder viewHolder, EventListAdapter.OnItemClickListener onItemClickListener, EventListAdapter.FeedBackClickListener feedBackClickListener) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to onCommentClick for the stored holder, passing null for both listener
        // arguments.
        EventListAdapter.ViewHolder.onCommentClick(this.viewHolder, null, null, view);
    }
}
