/*
 * Forwards a click to the static EventListAdapter.ViewHolder.onCommentClick, passing the view
 * holder and the two callbacks captured at construction, plus the clicked view.
 */
package com.garnorex.adapter;

import android.view.View;

public final class EventActionClickListener implements View.OnClickListener {
    public final EventListAdapter.ViewHolder viewHolder;
    private final EventListAdapter.OnItemClickListener onItemClickListener;
    private final EventListAdapter.FeedBackClickListener feedBackClickListener;

    public EventActionClickListener(EventListAdapter.ViewHolder viewHolder, EventListAdapter.OnItemClickListener onItemClickListener, EventListAdapter.FeedBackClickListener feedBackClickListener) {
        this.viewHolder = viewHolder;
        this.onItemClickListener = onItemClickListener;
        this.feedBackClickListener = feedBackClickListener;
    }

    @Override
    public final void onClick(View view) {
        // No null check is made here, so the stored references reach the handler exactly as given
        // to the constructor.
        EventListAdapter.ViewHolder.onCommentClick(this.viewHolder, this.onItemClickListener, this.feedBackClickListener, view);
    }
}
