/*
 * Shows the pickable light actions as rows with a background, icon, name and checkbox, and allows
 * at most maxSelectCount of them to be checked at once. The checked state is stored on the
 * LightAction objects in the array, not in the adapter. As a result, getCheckedCount and
 * getCheckedActions read the user's choices directly from that array. The caller gets the final
 * choice by calling getCheckedActions once the dialog is confirmed.
 */
package com.garnorex.widget.dailylight.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.widget.R;
import com.garnorex.widget.bean.LightAction;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ActionListAdapter extends RecyclerView.Adapter<ActionListAdapter.ActionViewHolder> {
    private Context context;
    private LightAction[] actions;
    /**
     * This limit is tested in handleItemClick, and the same number is filled into the toast text.
     */
    private int maxSelectCount = 4;


    public ActionListAdapter(Context context, LightAction[] actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.daily_light_item_action_list, parent, false);
        return new ActionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ActionListAdapter.ActionViewHolder holder, int position) {
        LightAction action = actions[position];
        holder.background.setBackgroundResource(action.resBg);
        holder.icon.setImageResource(action.resIcon);
        holder.name.setText(action.name);
        // The checkbox is set from the model on every bind, so a recycled row never keeps another
        // action's tick. The click listener is replaced on each bind as well.
        holder.checkBox.setChecked(action.isChecked());
        holder.checkBox.setOnClickListener(v -> handleItemClick(action, holder, v));

    }

    /**
     * The box has already flipped by the time this runs. Example: with 4 actions checked and a
     * limit of 4, tapping a fifth row gives 4 >= 4. The box is then set back to false and the tip
     * is shown. Unchecking a row is never blocked.
     */
    private void handleItemClick(LightAction action, ActionViewHolder holder, View v) {
        int checkedCount = getCheckedCount();
        if (!action.isChecked() && checkedCount >= maxSelectCount) {
            holder.checkBox.setChecked(false);
            Toast.makeText(context, context.getString(R.string.widget_light_action_max_select_tip, maxSelectCount), Toast.LENGTH_SHORT).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // The model flag is toggled and every row is rebound, so the checkbox shows the flag
        // rather than its own click state.
        action.isChecked = !action.isChecked;
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        return actions.length;
    }

    /**
     * Counts the flags in the array on each call. It is called before every toggle, so the limit
     * test sees the current state.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (LightAction item : actions) {
            if (item.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Builds a new list of the checked actions in array order. The list is empty when none are
     * checked.
     */
    public List getCheckedActions() {
        List selectedActions=new ArrayList();
        for (LightAction item : actions) {
            if (item.isChecked()) {
                selectedActions.add(item);
            }
        }
        return selectedActions;
    }


    /**
     * Finds the row views once per inflated row, so binding does no view lookups.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        FrameLayout background;
        ImageView icon;
        TextView name;
        CheckBox checkBox;
        ActionViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.bg_action);
            icon = itemView.findViewById(R.id.iv_action);
            name = itemView.findViewById(R.id.tv_action_name);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }


}
