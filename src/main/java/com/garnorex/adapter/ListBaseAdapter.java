/*
 * Base adapter for ListView-style lists: it keeps its own copy of the items and does the row view
 * recycling, while subclasses supply the row layout id and fill each row in bindView. getView
 * inflates a row or reuses a recycled one and attaches a ViewHolder as its tag. That holder caches
 * child views by id so repeated binds skip findViewById.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter extends BaseAdapter {

    protected List items;
    protected Context context;

    /**
     * A null list becomes an empty list; otherwise the elements are copied into a new ArrayList,
     * so later changes to the caller's list do not reach the adapter.
     */
    protected ListBaseAdapter(Context context, List items) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = new ArrayList(items);
        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null, while a negative position reaches List.get
        // and throws IndexOutOfBoundsException.
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View layoutView = null;
        if (convertView == null) {
            convertView = View.inflate(context, getItemLayoutId(), null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view without a tag cannot supply a holder, so it is dropped and a fresh
            // row is inflated.
            if (convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }else{
                convertView = View.inflate(context, getItemLayoutId(), null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
           }
        }
        // Whatever bindView returns is what the list shows, so a subclass must return the view it
        // bound, normally the one passed in.
        layoutView = bindView(position, convertView, viewHolder);

        return layoutView;

    }

    public abstract int getItemLayoutId();

    public abstract View bindView(int position, View view, ViewHolder viewholder);

    public class ViewHolder {
        private SparseArray views = new SparseArray();
        private View rootView;

        public ViewHolder(View view) {
            this.rootView = view;
        }

        public View findView(int id) {
            View view = (View) views.get(id);
            // A missing id is stored as null, and a null entry looks the same as an uncached one,
            // so lookups for absent ids go back to findViewById every time.
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
