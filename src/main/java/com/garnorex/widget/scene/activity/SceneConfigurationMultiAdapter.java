/*
 * Shows a list of scenes, one checkbox per row, and keeps each row's selection in the `enabled`
 * flag of the shared `Scene2` object itself, so `getCheckedCount` and `getCheckedItems` work by
 * scanning those flags. A tap on a checkbox goes through `onItemClick`. It refuses to enable a
 * scene once `maxSelectCount` scenes are already enabled; otherwise it flips the flag, tells the
 * `OnItemCheckListener` and redraws every row. `setMaxSelectCount` should be called before the
 * user can tap, because while it is still 0 every attempt to check an unchecked row is refused.
 */
package com.garnorex.widget.scene.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.widget.R;
import com.garnorex.widget.bean.Scene2;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneConfigurationMultiAdapter extends RecyclerView.Adapter<SceneConfigurationMultiAdapter.ViewHolder> {

    /**
     * The same list is handed out by `getItems`, so callers that change an entry's `enabled` flag
     * change what the adapter shows and counts.
     */
    private List<Scene2> items = new ArrayList<>();
    private Context context;
    private OnItemCheckListener listener;
    private int maxSelectCount;

    public SceneConfigurationMultiAdapter(Context context, OnItemCheckListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends without clearing earlier entries and without notifying the view, so the caller must
     * call `notifyDataSetChanged` afterwards.
     */
    public void addItems(List<Scene2>items){
        this.items.addAll(items);
    }

    public int getCheckedCount(){
        int count = 0;
        for (Scene2 device : items){
            if(device.enabled){
                count++;
            }
        }
        return count;
    }

    public List<Scene2> getCheckedItems(){
        List<Scene2> checkedItems = new ArrayList<>();
        for (Scene2 device : items){
            if(device.enabled){
                checkedItems.add(device);
            }
        }
        return checkedItems;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<Scene2> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_configuration_multi_adapter_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Picks a background by position so the rows form one rounded block. A single row gets all
        // corners rounded; otherwise the first row gets the top shape, the last row the bottom
        // shape and middle rows the plain shape. With 3 items, rows 0, 1 and 2 get top, plain and
        // bottom.
        if(items.size()==1){
            holder.itemView.setBackgroundResource(R.drawable.corners_item_bg);
        }else if(position == 0){
            holder.itemView.setBackgroundResource(R.drawable.top_item_bg);
        }else if(position == items.size()-1){
            holder.itemView.setBackgroundResource(R.drawable.bottom_item_bg);
        }else{
            holder.itemView.setBackgroundResource(R.drawable.item_bg);
        }
        Scene2 scene = items.get(position);
        holder.name.setText(scene.name);
        holder.icon.setImageResource(scene.iconRes());
        // The last row hides its divider so no line is drawn below the block.
        if(position == items.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The check state is reset from the model on every bind because recycled holders still
        // carry the previous row's state.
        holder.checkBox.setChecked(scene.enabled);
        holder.checkBox.setOnClickListener(v -> {
            onItemClick(scene, holder,v);
        });
    }

    private void onItemClick(Scene2 device, ViewHolder holder,View v) {
        int count = getCheckedCount();
        // The `CheckBox` has already toggled itself by the time its click fires, so a refused
        // check is undone by setting it back to false. Unchecking is never limited. Example with a
        // cap of 4 and four rows enabled: tapping a fifth row gives count 4 >= 4, so the box is
        // reset and the limit toast is shown.
        if(!device.enabled && count>=maxSelectCount){
            holder.checkBox.setChecked(false);
            Toast.makeText(context,context.getString(R.string.widget_scene_max_select_tip,maxSelectCount),Toast.LENGTH_SHORT).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }else{
            device.enabled = !device.enabled;
        }

        if(listener != null){
            listener.onItemChecked(device,device.enabled);
        }
        // Redraws every row, so any other row showing this scene also picks up the new flag.
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMaxSelectCount(int count){
        this.maxSelectCount = count;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox checkBox;
        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.scene_image_iv);
            name = itemView.findViewById(R.id.scene_name_tv);
            checkBox = itemView.findViewById(R.id.check_box);
            divider = itemView.findViewById(R.id.line);
        }
    }

    public interface OnItemCheckListener{
        void onItemChecked(Scene2 scene, boolean enabled);
    }
}
