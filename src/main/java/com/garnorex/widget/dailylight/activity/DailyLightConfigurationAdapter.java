/*
 * Draws the rows of the daily light setup screen. Each row shows a name and the current choice,
 * either as text or, when the choice is a list, as a strip of action chips. The host screen adds
 * the row beans, changes their select values in place and then calls notifyDataSetChanged. Taps on
 * a row's choice text go to the one registered ItemClickListener, which gets that row's bean.
 */
package com.garnorex.widget.dailylight.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.widget.R;
import com.garnorex.widget.bean.LightAction;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DailyLightConfigurationAdapter extends RecyclerView.Adapter<DailyLightConfigurationAdapter.ViewHolder> {
    /**
     * Raw list that is filled only through addItems. The host reads it back through getItems and
     * edits the beans directly.
     */
    private List items = new ArrayList<>();
    public ItemClickListener clickListener;
    private Context context;

    public DailyLightConfigurationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without notifying the RecyclerView. Rows added after the first layout appear only
     * after a later notify call.
     */
    public void addItems(List<DailyUIConfigurationBean> items) {
        this.items.addAll(items);
    }

    public List getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inflate = inflater.inflate(R.layout.daily_light_configuration_1_1_adapter_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(DailyLightConfigurationAdapter.ViewHolder holder, int position) {
        // Picks rounded corners by position so the rows look like one card. Example with 3 rows:
        // position 0 gets top_item_bg, 1 gets item_bg and 2 gets bottom_item_bg. A single row gets
        // corners_item_bg.
        if (items.size() == 1) {
            holder.itemView.setBackgroundResource(R.drawable.corners_item_bg);
        } else if (position == 0) {
            holder.itemView.setBackgroundResource(R.drawable.top_item_bg);
        } else if (position == items.size() - 1) {
            holder.itemView.setBackgroundResource(R.drawable.bottom_item_bg);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_bg);
        }

        DailyUIConfigurationBean o = (DailyUIConfigurationBean) items.get(position);
        holder.nameView.setText(o.name);


        // Holders are recycled, so chips left from an earlier row are removed and the container
        // hidden before this row's choice is drawn.
        holder.actionContainer.removeAllViews();
        holder.actionContainer.setVisibility(View.GONE);
        // Rows with configType 3, or with no choice yet, show the generic select prompt. Otherwise
        // only a String choice replaces the text.
        if (o.select == null || o.configType == 3) {
            holder.selectView.setText(context.getString(R.string.select));
        } else {
            if (o.select instanceof String) {
                holder.selectView.setText((String) o.select);
            }

        }

        // A list choice becomes one chip per element, and each element is cast to LightAction.
        // Each chip is inflated from the same row layout as the action picker, with its checkbox
        // hidden.
        if (o.select instanceof List) {
            List actionList = (List) o.select;
            for (Object action : actionList) {
                LightAction la = (LightAction) action;
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.daily_light_item_action_list, null);
                View background = v.findViewById(R.id.bg_action);
                ImageView icon = v.findViewById(R.id.iv_action);
                TextView name = v.findViewById(R.id.tv_action_name);
                background.setBackgroundResource(la.resBg);
                icon.setImageResource(la.resIcon);
                name.setText(la.name);
                View checkBox = v.findViewById(R.id.check_box);
                checkBox.setVisibility(View.GONE);
                holder.actionContainer.addView(v);
            }
            holder.actionContainer.setVisibility(View.VISIBLE);
        }
        Timber.tag("DailyLightConfigurationAdapter").i("position:" + position + "  name:" + o.name + "  select:" + o.select);

        // The lambda captures this bind's bean, so the listener gets the object the row currently
        // shows.
        holder.selectView.setOnClickListener(v -> handleItemClick(o, v));

        // The last row gets no divider under it.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void handleItemClick(DailyUIConfigurationBean o, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(o);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only one listener is kept. When it is null, a tap is only reported to the click tracker.
     */
    public void setOnClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView selectView;
        public LinearLayout actionContainer;
        public View divider;

        public ViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name_tv);
            selectView = v.findViewById(R.id.select_tv);
            actionContainer = v.findViewById(R.id.action_select_container_layout);
            divider = v.findViewById(R.id.line);
        }
    }

    public interface ItemClickListener {
        public void onItemClick(DailyUIConfigurationBean o);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
