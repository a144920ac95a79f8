/*
 * Compact photo panel for an AI chat: a grid of six popular photos, a take area that offers album
 * or camera, and a more area that opens AiPhotoRecommendTabActivity. Album picks go to a
 * PhotoPickerHelper when setCallback supplied one, and otherwise to PictureSelector with request
 * code 188. Camera shots are written to a cache file with request code 1001. onActivityResult
 * turns both codes into a launch of AiImageEffectActivity with the chosen path. Without storage or
 * camera permission a guide is shown first, and granting it retries the same action; photoFile
 * links openCamera to onActivityResult.
 */
package com.garnorex.aichat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.adapter.AIPhotoRecommendAdapter;
import com.garnorex.aichat.adapter.RecommendPhotoItem;
import com.garnorex.aichat.http.PhotoGifApi;
import smarthome.utils.PictureImageEngine;
import com.garnorex.aichat.util.PictureCaptureHelper;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.PhotoPickerHelper;
import com.garnorex.base.views.LDSPermissionGuide;
import com.garnorex.base.views.LDSPermissitonGuideFragment;
import com.garnorex.base.views.BottomListDialog;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import timber.log.Timber;

public class AiChatPhotoPromptFragment extends BaseFragment implements View.OnClickListener {

    private String sessionId;
    private String groupId;
    private String deviceId;
    /**
     * Passed on to AiPhotoRecommendTabActivity when the more area is clicked.
     */
    private String aiType;

    private ImageView moreRecommendIcon;
    private RecyclerView recyclerView;
    private ImageView takePhotoIcon;
    /**
     * Set by each openCamera call and checked in onActivityResult for request 1001; a new camera
     * launch replaces it.
     */
    private File photoFile;
    private View takeLayout;
    /**
     * When set, album selection is handed to it instead of going through openAlbum.
     */
    private PhotoPickerHelper callback;

    public static AiChatPhotoPromptFragment newInstance(String groupId, String deviceId, String sessionId, String aiType) {
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putString("deviceId", deviceId);
        args.putString("sessionId", sessionId);
        args.putString("aiType", aiType);
        AiChatPhotoPromptFragment fragment = new AiChatPhotoPromptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_chat_photo_prompt_fragment;
    }

    @Override
    protected void initViews(View view) {
        PubUtils.setLanguage(getContext());

        sessionId = getArguments().getString("sessionId");
        groupId = getArguments().getString("groupId");
        deviceId = getArguments().getString("deviceId");
        aiType = getArguments().getString("aiType");

        recyclerView = view.findViewById(R.id.recommend_recyclerview);
        moreRecommendIcon = view.findViewById(R.id.more_recommend_iv);
        takePhotoIcon = view.findViewById(R.id.take_photo_iv);

        DensityUtils.dp2px(getActivity(), 12.0F);

        takeLayout = view.findViewById(R.id.ai_chat_photo_take_layout);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Declared final because the anonymous HTTP callback below uses it.
        final AIPhotoRecommendAdapter adapter = new AIPhotoRecommendAdapter(getActivity(), groupId, deviceId);
        recyclerView.setAdapter(adapter);
        int spanCount = 3;
        int spacing = DensityUtils.dp2px(getContext(), 4.0F);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        takeLayout.setOnClickListener(this);
        View moreLayout = view.findViewById(R.id.more_recommend_layout);
        moreLayout.setOnClickListener(this);

        PhotoGifApi api = new PhotoGifApi();
        // A single request from cursor 0 for 6 items, with no paging here; the full list is
        // reached through the more area.
        api.getPhotoGifList("heat", 0, 6, new OnHttpCallback<List<RecommendPhotoItem>>() {
            @Override
            public void onResult(List<RecommendPhotoItem> data) {
                adapter.addItems(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int status, String message) {
                super.onFail(status, message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logDebug("AiChatPhotoPromptFragment onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        // 188 matches forResult(188) in openAlbum; only the first entry is used, and
        // maxSelectNum(1) allows just one.
        if (requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                String path = media.getRealPath();
                logDebug("AiChatPhotoPromptFragment path:" + path + ",sessionId:" + sessionId);
                AiImageEffectActivity.launch(getActivity(), groupId, deviceId, sessionId, path, 0);
            }
        }
        else if (requestCode == 1001) {
            if (photoFile != null && photoFile.exists()) {
                AiImageEffectActivity.launchWithOptions(getActivity(), groupId, deviceId, sessionId, photoFile.getAbsolutePath(), 0, true);
            }
            else {
                ToastUtils.s(getContext(), "take fail");
            }
        }
    }

    public void setCallback(PhotoPickerHelper callback) {
        this.callback = callback;
    }

    /**
     * The item order fixes the indexes used below: 0 opens the album and 1 opens the camera.
     */
    public void showPhotoChoice() {
        String[] items1 = new String[]{PubUtils.getString(getActivity(), R.string.ai_chat_photo_promot_take_photo_item1),
                PubUtils.getString(getActivity(), R.string.ai_chat_photo_promot_take_photo_item2)};
        BottomListDialog dialog = new BottomListDialog(getActivity());
        dialog
                .build()
                .setItems(items1,
                        ContextCompat.getColor(getContext(), R.color.primary_color),
                        new BottomListDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                if (index == 0) {
                                    selectFromAlbum();
                                }
                                else if (index == 1) {
                                    openCamera();
                                }
                            }
                        }
                )
                .display();
    }

    private void selectFromAlbum() {
        if (callback != null) {
            callback.launchSingleImage();
        }
        else {
            openAlbum();
        }
    }

    private void openAlbum() {
        // Only the write-storage permission is checked before opening the gallery.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            String language = SharePreferenceUtils.getPrefString(getContext(), "language", "");
            // Images only, no camera tile, a single selection and no cropping; the result comes
            // back to onActivityResult as request 188.
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .setLanguageStr(language)
                    .isCamera(false)
                    .maxSelectNum(1)
                    .isPageStrategy(false)
                    .isEnableCrop(false)
                    .imageEngine(PictureImageEngine.getInstance())
                    .forResult(188);
        }
        else {
            LDSPermissionGuide.AlbumGuideParam param = new LDSPermissionGuide.AlbumGuideParam(getActivity());
            Activity activity = this.activity;
            // showGuide needs a FragmentActivity, so if the host is not one, no guide appears and
            // no permission is requested.
            if (activity != null && activity instanceof FragmentActivity) {
                LDSPermissionGuide.showGuide((FragmentActivity) activity, param, new LDSPermissitonGuideFragment.OnGuideClickListener() {
                    @Override
                    public void onActionClick(LDSPermissitonGuideFragment fragment) {
                        // After the grant, openAlbumAgain calls selectFromAlbum, which checks the
                        // callback and the permission again.
                        LDSPermissionGuide.requestPermission(fragment, AiChatPhotoPromptFragment.this.activity, permissions, "albumDeny", () -> {
                            openAlbumAgain();
                        });
                    }

                    private void openAlbumAgain() {
                        selectFromAlbum();
                    }

                    @Override
                    public void onCloseClick() {
                    }
                });
            }
        }
    }

    public void openCamera() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // The timestamp gives each camera launch its own file name.
        String photFileName = "photo" + System.currentTimeMillis() + ".png";
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            // Only a path in the app cache dir; the file itself is created by the camera app
            // writing to it.
            photoFile = new File(getContext().getCacheDir(), photFileName);
            Uri uri = Uri.fromFile(photoFile);
            Uri uriForFile = uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(
                        getContext()
                        , getContext().getPackageName() + ".fileProvider", photoFile);
            }
            PictureCaptureHelper.takePicture(getActivity(), uriForFile, 1001);
        }
        else {
            LDSPermissionGuide.CameraGuideParam param = new LDSPermissionGuide.CameraGuideParam(getContext());
            LDSPermissionGuide.showGuide(getActivity(), param, new LDSPermissitonGuideFragment.OnGuideClickListener() {
                @Override
                public void onActionClick(LDSPermissitonGuideFragment fragment) {
                    // The guide is dismissed before the request here, whereas the album path
                    // passes the guide fragment to requestPermission instead.
                    fragment.dismiss();
                    LDSPermissionGuide.requestPermission(getActivity(), permissions, "camera_deny", () -> {
                        // After the grant, openCamera runs again, checks the permission again and
                        // builds a new photo file.
                        openCameraAgain();
                    });
                }

                private void openCameraAgain() {
                    openCamera();
                }

                @Override
                public void onCloseClick() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the take and more layouts register this listener, in initViews.
        if (v.getId() == R.id.ai_chat_photo_take_layout) {
            showPhotoChoice();
        }
        else if (v.getId() == R.id.more_recommend_layout) {
            AiPhotoRecommendTabActivity.start(getActivity(), groupId, deviceId, aiType);
        }

        // Every click is reported to analytics after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void logDebug(String msg) {
        Timber.tag("AiChatPhotoPromptFragment").i(msg);
    }
}
