/*
 * Shows a list of security events in a RecyclerView, where each bean's view_type picks one of four
 * holder kinds: an event row, an "all events" cell, a "no more events" cell, or an empty footer.
 * onCreateViewHolder records the parent list so that the footer holders can size themselves to
 * half its width when bound. Event rows show a 12-hour time and a strip of icons looked up from
 * event codes. Both the row and its icons switch background when the row's position equals
 * selectedPosition. Items and context come from the base class fields, and clicks on rows and on
 * the all-events cell are only reported to the analytics auto-track helper.
 */
package com.garnorex.newui.smartwidget.widgets.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.views.common.LDSTextView;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.utils.DateFormatUtils;
import com.garnorex.base.utils.DensityUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;

/**
 * Each raw list element is cast to EventListItemBean when read, because the inherited list is
 * untyped.
 */
public class SecurityEventItemAdapter extends LDSBaseRecAdapter<EventListItemBean> {

    /**
     * Position of the highlighted event row; each bind compares its holder's position with it to
     * choose the selected or default backgrounds for the row and its icons.
     */
    private int selectedPosition;
    /**
     * Last parent passed to onCreateViewHolder; footer holders read its width at bind time and
     * skip resizing while it is still null.
     */
    private ViewGroup parentView;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With items present, the bean's view_type decides the holder; otherwise the default type
        // 0 is returned, which maps to an event row.
        if (items.size() > 0) {
            return ((EventListItemBean) items.get(position)).view_type;
        }
        return super.getItemViewType( position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's concrete class rather than the view type, and every branch
        // passes the bean at the same position.
        if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).bind( position, (EventListItemBean) items.get(position));
        } else if (holder instanceof AllEventViewHolder) {
            ((AllEventViewHolder) holder).bind( position, (EventListItemBean) items.get(position));
        }  else if (holder instanceof NoMoreEventViewHolder) {
            ((NoMoreEventViewHolder) holder).bind(position, (EventListItemBean) items.get(position));
        } else if (holder instanceof EmptyFooterViewHolder) {
            ((EmptyFooterViewHolder) holder).bind(position, (EventListItemBean) items.get(position));
        }
        // The base bind is empty, so this call adds no behaviour.
        super.onBindViewHolder(holder, position);
    }

    // View types: 0 event item, 1 "all events" footer, 2 "no more events" footer, otherwise empty footer
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept so that footers can size against this parent later; for example, a 1080 px wide
        // list gives 540 px wide footers.
        this.parentView = parent;
        if (viewType == 0) {
            return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.security_playback_event_item, parent, false));
        } else if (viewType == 1) {
            return new AllEventViewHolder(LayoutInflater.from(context).inflate(R.layout.security_playback_event_all_item, parent, false));
        } else if (viewType == 2) {
            return new NoMoreEventViewHolder(LayoutInflater.from(context).inflate(R.layout.security_playback_event_no_more_item, parent, false));
        } else {
            // Any other type, for example 3 or -1, gets the empty footer layout.
            return new EmptyFooterViewHolder(LayoutInflater.from(context).inflate(R.layout.security_playback_event_empty_holder, parent, false));
        }
    }

    /**
     * Footer whose tvLive view is sized to half the list width; that view must sit in a
     * RelativeLayout, because bind casts its layout params to RelativeLayout params.
     */
    public class EmptyFooterViewHolder extends RecyclerView.ViewHolder {

        private int position;
        private EventListItemBean item;
        LDSTextView liveView;

        public EmptyFooterViewHolder(View view) {
            super(view);
            bindViews();
        }

        private void bindViews() {
            liveView = itemView.findViewById(R.id.tvLive);
        }

        public void bind(int position, EventListItemBean item) {
            this.position = position;
            this.item = item;

            if (parentView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liveView.getLayoutParams();
                // Integer division, so a 1081 px parent gives 540 px.
                layoutParams.width = parentView.getWidth() / 2;
                liveView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Holder for the "no more events" cell; bind leaves the inflated layout unchanged.
     */
    public class NoMoreEventViewHolder extends RecyclerView.ViewHolder {

        LDSTextView noMoreView;

        public NoMoreEventViewHolder(View view) {
            super(view);
            bindViews();
        }

        private void bindViews() {
            noMoreView = itemView.findViewById(R.id.tvNoMoreEvent);
        }

        public void bind(int position, EventListItemBean bean) {

        }
    }

    /**
     * Cell for all events; like the empty footer, it is sized to half the list width at bind time.
     */
    public class AllEventViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        LDSTextView allEventView;
        private int position;
        private EventListItemBean item;

        public AllEventViewHolder(View view) {
            super(view);
            bindViews();
        }

        private void bindViews() {
            container = itemView.findViewById(R.id.rlAllEventContainer);
            allEventView = itemView.findViewById(R.id.tvAllEvent);

            // The click handler only reports the tap to analytics.
            container.setOnClickListener(this::onContainerClick);
        }

        private void onContainerClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public void bind(int position, EventListItemBean item) {
            this.position = position;
            this.item = item;
            if (parentView != null) {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = parentView.getWidth() / 2;
                container.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Row for one event, made of a time label, an icon strip and a background that depends on
     * selection.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout eventContainer;
        LDSTextView timeView;
        LinearLayout iconContainer;
        private int position;
        private EventListItemBean item;
        /**
         * Maps event code strings to drawable ids; each holder fills its own copy in the
         * constructor, and codes missing from it show no icon.
         */
        private HashMap iconMap = new HashMap();
        public EventViewHolder(View view) {
            super(view);
            bindViews();
            initIconMap();
        }

        /**
         * Rebuilds the icon strip from item.eventCodes, so bind must set item and position before
         * calling it.
         */
        private void bindIcons() {

            // Clears icons left from a previously bound item, because holders are recycled across
            // positions.
            iconContainer.removeAllViews();

            if (item.eventCodes == null) {
                return;
            }

            for (int i = 0; i < item.eventCodes.size(); ++i) {
                // Inflated without a parent, so the LinearLayout params built below decide its
                // size and margin once it is added.
                RelativeLayout iconItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.security_playback_event_icon_item, null);
                ImageView iconView = iconItem.findViewById(R.id.imgIcon);
                String eventCode = item.eventCodes.get(i);
                // Null or empty codes add nothing.
                if (!TextUtils.isEmpty(eventCode)) {
                    //初始化图标
                    Integer iconRes = (Integer) iconMap.get(eventCode);

                    // Each icon's background follows the row's selection state.
                    if (position == selectedPosition) {
                        iconItem.setBackgroundResource(R.drawable.security_event_item_icon_event_selected_bg);
                    } else {
                        iconItem.setBackgroundResource(R.drawable.security_event_item_icon_event_default_bg);
                    }
                    // Only codes found in iconMap add a view; for example, codes ["4", "99"] give
                    // one human-detect icon, because "99" has no entry.
                    if (iconRes != null && iconRes != 0) {
                        iconView.setBackgroundResource(iconRes);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The 5 dp left margin is converted to pixels for the screen's density.
                        params.leftMargin = DensityUtils.dpToPx(context, 5.0F);
                        iconContainer.addView(iconItem, params);
                    } else {
                        continue;
                    }
                }

            }

        }

        /**
         * Keys are strings, so a lookup must use the code as text, such as "1", to find its
         * drawable.
         */
        private void initIconMap() {
            iconMap.put("1", R.drawable.vector_drawable_event_icon_security_motion_detect);
            iconMap.put("4", R.drawable.vector_drawable_event_icon_security_human_detect);
            iconMap.put("14", R.drawable.vector_drawable_event_icon_security_cat);
            iconMap.put("15", R.drawable.vector_drawable_event_icon_security_car);
            iconMap.put("16", R.drawable.vector_drawable_event_icon_security_fire);
            iconMap.put("18", R.drawable.vector_drawable_event_icon_security_package);
            iconMap.put("19", R.drawable.vector_drawable_event_icon_security_face);
            iconMap.put("25", R.drawable.vector_drawable_event_icon_security_pet_detect);
        }

        private void bindViews() {
            eventContainer = itemView.findViewById(R.id.rlEventContainer);
            timeView = itemView.findViewById(R.id.tvEventTime);
            iconContainer = itemView.findViewById(R.id.lnIconInfo);

            eventContainer.setOnClickListener(this::onContainerClick);
        }

        private void onContainerClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        /**
         * Stores item and position before bindIcons, which reads both fields.
         */
        public void bind(int position, EventListItemBean item) {
            this.item = item;
            this.position = position;
            bindIcons();

            if (position == selectedPosition) {
                eventContainer.setBackgroundResource(R.drawable.security_event_item_bg_select);
            } else {
                eventContainer.setBackgroundResource(R.drawable.security_event_item_bg_unselect);
            }

            // hh:mm is a 12-hour clock and formatLocalTime adds the AM/PM marker, so 14:05 shows
            // as "02:05 PM".
            String time = DateFormatUtils.formatLocalTime(AppContextHolder.getContext(), this.item.eventTime, "hh:mm");
            timeView.setText(time);

        }
    }
}
