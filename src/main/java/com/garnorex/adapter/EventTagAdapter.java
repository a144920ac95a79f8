/*
 * Shows a list of selectable event tags, each bound to an EventTagBean whose select flag holds its
 * state. Every row uses one view type; a tap flips the bean and the text view's selected state
 * together, updates a running selection count, then notifies the listener. The listener is passed
 * into each holder when it is created, so it has to be set before rows are built.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.EventTagBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class EventTagAdapter extends RecyclerView.Adapter {
    private List tags;
    private Context context;
    private final int contentViewType = 100;
    /**
     * Running count of tags the user has switched on through taps since this adapter was built;
     * tags that start out selected are not counted until they are tapped.
     */
    private int selectedCount = 0;
    private EventTagAdapter.OnItemClickListener listener;

    /**
     * The list is kept by reference and must hold EventTagBean items, since bind casts each
     * element.
     */
    public EventTagAdapter(Context context, List tags) {
        this.context = context;
        this.tags = tags;
    }

    public List getTags() {
        return tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        return contentViewType;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        (( TagViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflating with a null root means the layout's root layout attributes are not applied;
        // the current listener is copied into the new holder.
        return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_activity_label_content, null), listener);
    }

    public void setOnItemClickListener(EventTagAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        private LDSTextView tagText;
        private final LinearLayout contentLayout;
        private OnItemClickListener listener;

        public TagViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_content);
            contentLayout = itemView.findViewById(R.id.llContent);
            this.listener = listener;
        }

        /**
         * A new click handler is installed on each bind, capturing the bound position; selected
         * state comes from the bean, so a rebind restores it.
         */
        public void bind(final int position) {
            tagText.setText(((EventTagBean) tags.get(position)).getDesc());
            tagText.setSelected(((EventTagBean) tags.get(position)).isSelect());
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Trace: a selected tag first lowers the count by one and is then deselected; an
                // unselected tag is selected and raises the count by one, so each tap changes the
                // count by exactly one while view and bean agree.
                if (((EventTagBean) tags.get(position)).isSelect()) {
                    selectedCount--;
                }
                if (tagText.isSelected()) {
                    tagText.setSelected(false);
                    ((EventTagBean) tags.get(position)).setSelect(false);
                } else {
                    selectedCount++;
                    tagText.setSelected(true);
                    ((EventTagBean) tags.get(position)).setSelect(true);
                }
                    if (listener != null) {
                        // The bean is updated using the position captured at bind, while the
                        // listener gets getAdapterPosition(), the holder's current adapter
                        // position.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
