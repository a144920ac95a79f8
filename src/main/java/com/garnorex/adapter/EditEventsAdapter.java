/*
 * RecyclerView adapter for a checkable list of events, where each row shows a rounded thumbnail,
 * the device name, a 12-hour time, keyword tags and a check icon. Tapping a row flips the bound
 * bean's checked flag, updates the icon at once, passes the adapter position to the click listener
 * and reports the click to analytics. The bean itself holds the checked state, so a recycled row
 * shows the right state when it is bound again. The click listener is copied into each holder when
 * it is created, so setOnItemClickListener has to be called before rows are created.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garnorex.R;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.EventBean;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.utils.DateFormatUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.Arrays;
import java.util.List;

public class EditEventsAdapter extends RecyclerView.Adapter<EditEventsAdapter.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;

    /**
     * Raw list whose elements onBindViewHolder casts to EventListItemBean; a null list counts as
     * zero rows.
     */
    private List eventList;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Assigned on every bind and read by the click handler, so a tap toggles the bean this row
         * currently shows.
         */
        EventBean eventBean;
        LDSTextView tvName;
        LDSTextView tvTime;

        ImageView ivCheck;

        ImageView ivThumbnail;

        TagFlowLayout flKeyword;

        RelativeLayout rlImage;

        /**
         * Same object the click handler captures; later changes to the adapter's listener do not
         * reach this holder.
         */
        OnItemClickListener onItemClickListener;

        /**
         * Inner, not static, so it can reach the enclosing holder's bean, check icon and
         * positions.
         */
        class ItemClickHandler implements View.OnClickListener {
            public final OnItemClickListener listener;

            ItemClickHandler(OnItemClickListener onItemClickListener) {
                this.listener = onItemClickListener;
            }

            @Override
            public void onClick(View view) {
                StringBuilder sb = new StringBuilder();
                sb.append("onClick--> position = ");
                sb.append(ViewHolder.this.getPosition());
                EventBean eventBean = ViewHolder.this.eventBean;
                // Toggling the bean rather than the view keeps the choice across recycling,
                // because onBindViewHolder restores the icon from isChecked.
                eventBean.setChecked(!eventBean.isChecked());
                ImageView imageView = ViewHolder.this.ivCheck;
                EventBean checkedBean = ViewHolder.this.eventBean;
                // Updates the icon immediately instead of waiting for a rebind.
                imageView.setSelected(checkedBean.isChecked());
                OnItemClickListener onItemClickListener = this.listener;
                if (onItemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter
                    // updates are still pending.
                    onItemClickListener.onItemClick(view, ViewHolder.this.getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }

        ViewHolder(View view, OnItemClickListener onItemClickListener) {
            super(view);
            this.onItemClickListener = onItemClickListener;
            this.tvName = (LDSTextView) view.findViewById(R.id.tv_name);
            this.tvTime = (LDSTextView) view.findViewById(R.id.tv_time);
            this.ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            this.ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            this.flKeyword = (TagFlowLayout) view.findViewById(R.id.fl_keyword);
            this.rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
            // Each holder gets its own handler, bound to the listener present at creation time.
            view.setOnClickListener(new ItemClickHandler(onItemClickListener));
        }
    }

    public EditEventsAdapter(Context context, List list) {
        this.eventList = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The cast throws ClassCastException if the list holds any other type.
        EventListItemBean eventListItemBean = (EventListItemBean) this.eventList.get(position);
        // Storing the item in an EventBean field compiles because EventListItemBean is assignable
        // to EventBean.
        viewHolder.eventBean = eventListItemBean;
        try {
            // Prefixing with an empty string turns a null picUrl into the text "null" rather than
            // passing null. Any exception thrown while starting the load is swallowed, so the
            // name, check and time still bind. Images are center-cropped, then given 16-pixel
            // rounded corners.
            Glide.with(this.context).asBitmap().load("" + eventListItemBean.picUrl).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16))).into(viewHolder.ivThumbnail);
        } catch (Exception ignored) {
        }
        viewHolder.tvName.setText(eventListItemBean.getDeviceName());
        viewHolder.ivCheck.setSelected(eventListItemBean.isChecked());
        // hh:mm is a 12-hour clock and formatLocalTime adds the AM/PM marker, e.g. 13:05 shows as 01:05 PM.
        viewHolder.tvTime.setText(DateFormatUtils.formatLocalTime(this.context, eventListItemBean.eventTime, "hh:mm"));
        String[] eventDescList = eventListItemBean.getEventDescList();
        // A null list clears the tag layout.
        if (eventDescList != null) {
            // A new TagAdapter is built on every bind, replacing the recycled row's tags with this
            // item's descriptions.
            viewHolder.flKeyword.setAdapter(new TagAdapter<String>(Arrays.asList(eventDescList)) {
                @Override
                public View getView(FlowLayout flowLayout, int tagPosition, String text) {
                    // Inflated with the flow layout as parent but not attached, so the tag gets
                    // the parent's layout params and the flow layout adds it itself.
                    TextView textView = (LDSTextView) LayoutInflater.from(EditEventsAdapter.this.context).inflate(R.layout.item_tag, flowLayout, false);
                    textView.setText(text);
                    return textView;
                }
            });
        } else {
            viewHolder.flKeyword.removeAllViews();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The current listener is passed in here; holders created earlier keep whichever listener
        // existed then.
        return new ViewHolder(this.inflater.inflate(R.layout.item_event_edit, viewGroup, false), this.onItemClickListener);
    }

    @Override
    public int getItemCount() {
        List list = this.eventList;
        return list == null ? 0 : list.size();
    }

    /**
     * Affects only holders created after this call.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
