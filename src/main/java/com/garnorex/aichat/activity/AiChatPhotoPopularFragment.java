/*
 * Shows popular photos in a three-column grid and loads more pages as the user scrolls. initViews
 * reads the group, device and session ids that newInstance stored in the arguments, builds the
 * grid and adapter, adds a scroll listener and requests the first page. loadPhotos asks
 * PhotoGifApi for 20 "heat" items after lastItemId, appends them to the adapter and keeps the last
 * photoId as the cursor for the next request. The loading flag is shared by the scroll listener
 * and the HTTP callbacks, so only one request runs at a time.
 */
package com.garnorex.aichat.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.adapter.AIPhotoRecommendAdapter;
import com.garnorex.aichat.adapter.RecommendPhotoItem;
import com.garnorex.aichat.http.PhotoGifApi;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import timber.log.Timber;

public class AiChatPhotoPopularFragment extends BaseFragment implements View.OnClickListener {

    private String sessionId;
    private String groupId;
    private String deviceId;

    private RecyclerView recyclerView;
    private AIPhotoRecommendAdapter adapter;
    /**
     * Paging cursor: the photoId of the last item received, 0 for the first page.
     */
    private int lastItemId;
    /**
     * True from the start of loadPhotos until onResult or onFail clears it.
     */
    private boolean loading;

    /**
     * Ids go into the argument Bundle so they are kept when the fragment is recreated; initViews
     * reads them back by the same keys.
     */
    public static AiChatPhotoPopularFragment newInstance(String groupId, String deviceId, String sessionId) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("deviceId", deviceId);
        args.putString("sessionId", sessionId);
        AiChatPhotoPopularFragment fragment = new AiChatPhotoPopularFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_chat_photo_popular_fragment;
    }

    @Override
    protected void initViews(View view) {
        sessionId = getArguments().getString("sessionId");
        groupId = getArguments().getString("groupId");
        deviceId = getArguments().getString("deviceId");

        recyclerView = view.findViewById(R.id.recommend_recyclerview);
        // The column count here must match spanCount below, or the spacing decoration will offset
        // cells wrongly.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AIPhotoRecommendAdapter(getActivity(), groupId, deviceId);
        recyclerView.setAdapter(adapter);
        int spanCount = 3;
        int spacing = DensityUtils.dp2px(getContext(), 4.0F);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        // Load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager1 = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager1 != null) {
                    int totalItemCount = layoutManager1.getItemCount();
                    int lastVisibleItemPosition = layoutManager1.findLastVisibleItemPosition();
                    // Fires once the last adapter position is visible, e.g. 20 items and last
                    // visible position 19 gives 19 >= 19. With no items,
                    // findLastVisibleItemPosition returns -1 and -1 >= -1 also holds.
                    if (!loading && lastVisibleItemPosition >= (totalItemCount - 1)) {
                        logDebug("loadNextPage");
                        loadPhotos();
                    }
                }
            }
        });

        // First page, with lastItemId still 0.
        loadPhotos();
    }

    private void loadPhotos() {
        // Set before the request, so scroll events during it cannot start a second one.
        loading = true;

        PhotoGifApi api = new PhotoGifApi();
        api.getPhotoGifList("heat", lastItemId, 20, new OnHttpCallback<List<RecommendPhotoItem>>() {
            @Override
            public void onResult(List<RecommendPhotoItem> data) {
                // A null or empty page leaves both the items and the cursor unchanged.
                if (data != null && data.size() > 0) {
                    // E.g. a page ending with photoId 512 makes the next request ask for items
                    // after 512.
                    lastItemId = data.get(data.size() - 1).photoId;
                    adapter.addItems(data);
                    adapter.notifyDataSetChanged();
                }
                else {
                    logDebug("No more data");
                }
                // Cleared in both branches so that a later scroll to the end can request again.
                loading = false;
            }

            @Override
            public void onFail(int status, String message) {
                super.onFail(status, message);
                // Cleared on failure too, so the next scroll to the end retries with the same
                // cursor.
                loading = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only reports the click to Sensors analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void logDebug(String msg) {
        Timber.tag("AiChatPhotoPopularFragment").i(msg);
    }
}
