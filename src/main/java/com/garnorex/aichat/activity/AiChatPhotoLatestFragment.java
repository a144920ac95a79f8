/*
 * Shows photos in a three-column grid, fetched page by page from PhotoGifApi: 20 per request, with
 * "create_time" passed as the ordering argument. initViews loads the first page. A scroll listener
 * asks for the next page when the last item comes into view and no request is in flight. Each
 * request's cursor is the photoId of the last item received. The loading flag is cleared on both
 * success and failure.
 */
package com.garnorex.aichat.activity;

import android.os.Bundle;
import android.view.View;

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

public class AiChatPhotoLatestFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AIPhotoRecommendAdapter recommendAdapter;
    /**
     * Starts at 0 for the first request, then holds the last photoId received. For example, a page
     * ending with photoId 512 makes the next request pass 512.
     */
    private int nextPageCursor;
    /**
     * Blocks overlapping requests, since scroll events keep firing while a page is loading.
     */
    private boolean loading;
    private String groupId;
    private String deviceId;
    private String sessionId;

    @Override 
    protected int getLayoutId() {
        return R.layout.ai_chat_photo_popular_fragment;
    }

    @Override
    protected void initViews(View view) {
        // Expects the bundle built by newInstance. Without arguments, the reads below fail.
        Bundle args = getArguments();

        sessionId = args.getString("sessionId");
        groupId = args.getString("groupId");
        deviceId = args.getString("deviceId");
        recyclerView = view.findViewById(R.id.recommend_recyclerview);
        
        // 设置网格布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recommendAdapter = new AIPhotoRecommendAdapter(getActivity(), groupId, deviceId);
        recyclerView.setAdapter(recommendAdapter);
        
        // 添加边距间距
        int spacing = DensityUtils.dpToPx(getContext(), 4);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (manager != null) {
                    int totalItemCount = manager.getItemCount();
                    int lastVisibleItemPosition = manager.findLastVisibleItemPosition();

                    // For example, with 20 items and item 19 visible, 19 >= 19 starts a load. With
                    // an empty list, -1 >= -1 also starts one.
                    if (!loading && lastVisibleItemPosition >= totalItemCount - 1) {
                        logDebug("loadNextPage");
                        loadRecommendPage();
                    }
                }
            }
        });

        loadRecommendPage();
    }

    @Override
    public void logDebug(String value) {
        Timber.tag("AiChatPhotoLatestFragment").i(value);
    }

    private void loadRecommendPage() {
        loading = true;

        new PhotoGifApi().getPhotoGifList("create_time", nextPageCursor, 20, new OnHttpCallback() {
            public void onPhotosLoaded(List list) {
                // An empty page leaves the cursor unchanged. Scrolling to the end again repeats
                // the request with the same cursor.
                if (list != null && list.size() > 0) {
                    RecommendPhotoItem lastItem = (RecommendPhotoItem) list.get(list.size() - 1);
                    nextPageCursor = lastItem.photoId;
                    // New items are appended, so pages stack in the order they arrive.
                    recommendAdapter.addItems(list);
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    logDebug("No more data");
                }
                loading = false;
            }

            @Override
            public void onFail(int code, String message) {
                super.onFail(code, message);
                loading = false;
            }

            @Override
            public void onResult(Object o) {
                // The raw result is cast to a List and handled as one page.
                onPhotosLoaded((List) o);
            }
        });

    }

    @Override
    public void onClick(View view) {


        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    
    /**
     * Stores the ids in arguments so initViews can read them back when the fragment's views are
     * created.
     */
    public static AiChatPhotoLatestFragment newInstance(String groupId, String deviceId, String sessionId) {
        AiChatPhotoLatestFragment fragment = new AiChatPhotoLatestFragment();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("deviceId", deviceId);
        args.putString("sessionId", sessionId);
        fragment.setArguments(args);
        return fragment;
    }
}
