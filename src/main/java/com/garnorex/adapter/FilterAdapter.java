/*
 * Drives a filter list that mixes section headers and selectable filter entries, all held as
 * FilterBean items in one list. getItemViewType turns any type containing "title" into the header
 * type; headers map four fixed type values to text, and only the event header shows an info icon
 * that opens a popup tip. Entries keep their selection in the FilterBean itself, so a rebind
 * restores it. The click listener is copied into each entry holder when it is created.
 */
package com.garnorex.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.bean.FilterBean;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {
    private String keyword;
    private IpcDeviceBean device;
    private ArrayList filters;
    private Context context;
    /**
     * Header rows; chosen for any FilterBean whose type contains "title".
     */
    private final int titleViewType = 99;
    /**
     * Selectable entries; every other FilterBean.
     */
    private final int contentViewType = 100;
    public FilterAdapter(Context context, ArrayList filters, IpcDeviceBean device) {
        this.context = context;
        this.filters = filters;
        this.device = device;
    }

    /**
     * Inflates the tip layout into a focusable popup sized to its content, with an empty
     * ColorDrawable as background, and shows it 16 pixels below the anchor's bottom-left corner.
     */
    private void showEventTip(View anchor){
        View contentView = LayoutInflater.from(context).inflate(R.layout.event_tip_dialog,null);
        PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(anchor, 0, 16);
    }

    public List getFilters() {
        return filters;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Replaces the list reference and rebinds all rows; items must be FilterBean because the
     * adapter casts them.
     */
    public void setFilters(ArrayList filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching uses contains, so "title7" still becomes a header, but TitleViewHolder.bind
        // then hides its text because only title0 to title3 are mapped.
        if (((FilterBean)(filters.get(position))).getType().contains("title")) {
            return titleViewType;// 表头Header
        }

        return contentViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == titleViewType) {
            ((TitleViewHolder) holder).bind(position);
        } else {
            ((ContentViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Both layouts are inflated with a null root, so their root layout attributes are not
        // applied.
        if (type == titleViewType) {
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_activity_label_title, null));
        } else {
            return new ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_activity_label_content, null), listener);
        }
    }

    /**
     * Only holders created after this call receive the listener; set it before the list first lays
     * out.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    private OnItemClickListener listener;

    /**
     * 显示一级文字标题。
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private final LDSTextView titleView;
        private final ImageView aboutIcon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            aboutIcon = itemView.findViewById(R.id.iv_about);
            // The tip is anchored to the title text, not the icon; the icon is visible only on the
            // event header, so only that header opens it.
            aboutIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("onClick--> position = ").append(getPosition());

                   showEventTip(titleView);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        /**
         * Visibility is set back to VISIBLE before the switch because the default branch hides the
         * title and the holder may be reused for a known type.
         */
        public void bind(int position) {
            titleView.setVisibility(View.VISIBLE);
            switch (((FilterBean)filters.get(position)).getType()) {
                case "title1"://事件类型
                    titleView.setText(PubUtils.getString(context, R.string.event));
                    aboutIcon.setVisibility(View.VISIBLE);
                    break;
                case "title0"://设备
                    titleView.setText(PubUtils.getString(context, R.string.camera));
                    aboutIcon.setVisibility(View.GONE);
                    break;
                case "title3"://区域警戒
                    titleView.setText(PubUtils.getString(context, R.string.lds_area_event));
                    aboutIcon.setVisibility(View.GONE);
                    break;
                case "title2"://声音检测
                    titleView.setText(PubUtils.getString(context, R.string.sound));
                    aboutIcon.setVisibility(View.GONE);
                    break;
                // Unknown header types hide both the title and the info icon.
                default:
                    aboutIcon.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {
        private LDSTextView nameView;
        private final LinearLayout contentLayout;
        OnItemClickListener listener;

        public ContentViewHolder(View itemView, OnItemClickListener l) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_content);
            contentLayout = itemView.findViewById(R.id.llContent);
            listener = l;
            // Tapping the row outside the text only notifies the listener and does not change the
            // selection.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        /**
         * Selection is read from the FilterBean on each bind, so a recycled holder shows the state
         * of its current item.
         */
        public void bind(int position) {

            final FilterBean filter = (FilterBean) filters.get(position);
            final String desc = filter.getDesc();
            if(filter.isSelect()){
                nameView.setSelected(true);
            }else {
                nameView.setSelected(false);
            }
            nameView.setText(desc);
            // Tapping the text flips both the view and the bean before the listener runs, so the
            // listener sees the new state in the filter list; getAdapterPosition() gives the
            // holder's current position.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nameView.isSelected()) {
                        nameView.setSelected(false);
                        filter.setSelect(false);
                    } else {
                        nameView.setSelected(true);
                        filter.setSelect(true);
                    }
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

        }
    }

    public interface OnItemClickListener {
        /**
         * For entry rows, position is the holder's adapter position at the time of the tap.
         */
        void onItemClick(View view, int position);
    }
}
