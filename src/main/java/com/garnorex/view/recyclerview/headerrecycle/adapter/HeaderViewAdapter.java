package com.garnorex.view.recyclerview.headerrecycle.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose list starts with header rows and ends with footer rows around its items
 * (HeaderViewGridLayoutManager gives those rows the full width).
 */
public abstract class HeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getHeadersCount();

    public abstract int getFootersCount();

    public boolean isHeader(int position) {
        return position < getHeadersCount();
    }

    public boolean isFooter(int position) {
        return position >= getItemCount() - getFootersCount();
    }
}
