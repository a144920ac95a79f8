/*
 * Shows recommended photos in a RecyclerView: each row displays a formatted heat count, an
 * animated photo loaded from the item's url and a hot icon, and tapping a row opens the image
 * effect screen with the adapter's group and device ids plus the photo's url and id.
 * onCreateViewHolder inflates the same row layout whatever the view type, and onBindViewHolder
 * casts every entry to RecommendPhotoItem, so the list must hold only that type.
 */
package com.garnorex.aichat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.activity.AiImageEffectActivity;
import com.garnorex.aichat.view.GifFrameImageViewView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class AIPhotoRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String groupId;
    private String deviceId;
    /**
     * Raw list of entries; getItemViewType reads each as AdapterItem and onBindViewHolder as
     * RecommendPhotoItem.
     */
    private List items = new ArrayList();
    /**
     * Decides in bind whether the hot icon layout is shown; nothing here changes it from true.
     */
    private boolean showHeat = true;

    public AIPhotoRecommendAdapter(Context context, String groupId, String deviceId) {
        this.context = context;
        this.groupId = groupId;
        this.deviceId = deviceId;
    }

    /**
     * Appends after the existing entries and issues no notify call, so new rows appear only once
     * the adapter is notified of the change.
     */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = (AdapterItem) items.get(position);
        return item.getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdapterItemViewHolder) {
            RecommendPhotoItem item = (RecommendPhotoItem) items.get(position);
            AdapterItemViewHolder vh = (AdapterItemViewHolder) holder;
            vh.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses item_photo_recommend.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_recommend, parent, false);
        return new AIPhotoRecommendAdapter.AdapterItemViewHolder(view);
    }

    public class AdapterItemViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private GifFrameImageViewView gifView;
        private View hotIconLayout;

        public AdapterItemViewHolder(@NonNull View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.textViewFavorite);
            gifView = itemView.findViewById(R.id.gifView);
            hotIconLayout = itemView.findViewById(R.id.hot_icon_layout);
        }

        /**
         * Abbreviates with one decimal using the default locale: 1,500,000 gives "1.5M", 2,345
         * gives "2.3k", and 999 stays "999".
         */
        private String formatCount(int count) {
            if (count >= 1_000_000) {
                return String.format("%.1fM", count / 1_000_000f);
            } else if (count >= 1000) {
                return String.format("%.1fk", count / 1000f);
            } else {
                return String.format("%,d", count);
            }
        }

        public void bind(final RecommendPhotoItem item) {
            countView.setText(formatCount(item.heat));
            gifView.loadFrames(item.url);
            hotIconLayout.setVisibility(showHeat ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                private void launchEffect(final RecommendPhotoItem item) {
                    // Casts context to Activity, so the adapter must be built with an Activity;
                    // the fourth argument is passed as an empty string.
                    AiImageEffectActivity.launch((Activity) context, groupId, deviceId, "", item.url, item.photoId);
                }

                @Override
                public void onClick(View v) {
                    launchEffect(item);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
