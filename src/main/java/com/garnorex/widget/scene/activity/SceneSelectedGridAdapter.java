/*
 * Shows the selected scenes as grid tiles, each with a close icon. The tiles come from a list that
 * the other screen parts fill through `addScene` and `removeScene`; neither method notifies the
 * view, so the caller must call `notifyDataSetChanged`. Tapping a tile's close icon removes the
 * scene, reports it as unchecked to the `SceneCheckedChangedListener` so the list can clear its
 * flag, and refreshes the grid.
 */
package com.garnorex.widget.scene.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnorex.widget.R;
import com.garnorex.widget.bean.Scene2;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectedGridAdapter extends BaseAdapter {

    /**
     * Holds the same `Scene2` instances as the list adapter. Removal uses `List.remove(Object)`,
     * which drops the first element that is `equals` to the argument.
     */
    private List<Scene2> selectedScenes = new ArrayList<>();
    private Context context;
    private SceneCheckedChangedListener listener;

    public SceneSelectedGridAdapter(Context context){
        this.context = context;
    }


    @Override
    public int getCount() {
        return selectedScenes.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedScenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled tile when one is given, but looks up its child views and rebinds them
        // every time.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.device_configuration_multi_top_gridview_item,parent,false);
        }
        ImageView imageView = convertView.findViewById(R.id.device_image_iv);
        TextView nameTv = convertView.findViewById(R.id.device_name_tv);
        Scene2 scene = selectedScenes.get(position);
        nameTv.setText(scene.name);
        imageView.setImageResource(scene.iconRes());
        ImageView close = convertView.findViewById(R.id.close_iv);
        // The close handler is set again on each bind, so a recycled tile closes the scene it
        // currently shows rather than an earlier one.
        close.setOnClickListener(v -> {
            onCloseClicked(scene,v);
        });
        return convertView;
    }

    private void onCloseClicked(Scene2 scene,View v) {
        // The listener is told after the removal, so when the list redraws in response, the grid
        // has already dropped this scene.
        selectedScenes.remove(scene);

        if(listener!=null){
            listener.onSceneCheckedChanged(scene,false);
        }
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Appends even if the scene is already present; there is no duplicate check.
     */
    public void addScene(Scene2 scene) {
        selectedScenes.add(scene);
    }

    public void removeScene(Scene2 scene) {
        selectedScenes.remove(scene);
    }

    public void setOnSceneCheckedChangedListener(SceneCheckedChangedListener listener){
        this.listener = listener;
    }

    public interface SceneCheckedChangedListener{
        void onSceneCheckedChanged(Scene2 scene,boolean isChecked);
    }
}
