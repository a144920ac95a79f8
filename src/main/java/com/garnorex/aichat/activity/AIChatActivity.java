/*
 * Hosts the AI chat screen as a ViewPager2 of fragments, linked to a TabLayout. initData reads the
 * launch extras and creates a session id from the current time, and init builds the pages from
 * those values. A voice-prompt page is always added, and a photo-prompt page is added only when
 * aiType is "imageOrGif". tabTitles and fragments are filled in step, because the adapter counts
 * titles but returns fragments by position. A photo picker, when available, opens the image effect
 * screen for the first picked photo, and OK results are forwarded to the fragment of the current
 * page.
 */
package com.garnorex.aichat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garnorex.aichat.R;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.PhotoPickerHelper;
import com.garnorex.base.views.common.LDSTextView;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import net.center.blurview.ShapeBlurView;

import timber.log.Timber;

public class AIChatActivity extends BaseFragmentActivity {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Kept the same length as fragments. The adapter's item count comes from this list, and
     * createFragment indexes fragments with the same positions.
     */
    private final List tabTitles = new ArrayList<>();
    private String sessionId;
    /**
     * Updated by the page-change callback. onActivityResult uses it to find which fragment
     * receives a result.
     */
    private int currentPage;
    private String groupId;
    private String deviceId;
    private String roomId;
    private String aiType;
    private String dialogues;
    private boolean fromFloatInput;
    private AiChatPhotoPromptFragment photoPromptFragment;
    private PhotoPickerHelper photoPicker;
    
    private final ArrayList fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.ai_chat_layout;
    }

    @Override
    protected void initData() {
        // Milliseconds at start, shared by every page and by the image effect screen of this
        // instance. Two launches in the same millisecond would get the same id.
        sessionId = String.valueOf(
                System.currentTimeMillis()
        );
        groupId = getIntent().getStringExtra("groupId");
        deviceId = getIntent().getStringExtra("deviceId");
        roomId = getIntent().getStringExtra("roomId");
        aiType = getIntent().getStringExtra("aiType");
        dialogues = getIntent().getStringExtra("dialogues");
        // openAiChat never sets this extra, so the flag is false when the screen is opened from
        // that path.
        fromFloatInput = getIntent().getBooleanExtra("from_ai_float_input", false);

        logActivity("current classname:" + getClass().getSimpleName());
    }

    public String getAiType() {
        return aiType;
    }

    public boolean isGeneralAi() {
        return "generalAi".equals(aiType);
    }
    
    public boolean isImageOrGif() {
        return "imageOrGif".equals(aiType);
    }

    public boolean isRecipeAi() {
        return "recipeAi".equals(aiType);
    }

    @Override
    protected void init() {
        log("init aichatActivity:" + this);

        // Initialize photo picker
        initPhotoPicker();

        ShapeBlurView blurview = findViewById(R.id.blurview);

        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClicked);

        // Initialize TabLayout and Tabs
        tabLayout = findViewById(R.id.tab_layout);
        ChatPagerAdapter pagerAdapter = new ChatPagerAdapter(this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // At most two pages exist, so a limit of 2 keeps both pages alive while switching between
        // them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setTabIndicatorAnimationMode(1);

        tabTitles.add(getResources().getString(R.string.ai_chat_tab_voice_prompt));
        AiChatVoicePromptFragment voiceFragment = AiChatVoicePromptFragment.newInstance(
                roomId,
                groupId,
                deviceId,
                sessionId,
                aiType,
                dialogues,
                fromFloatInput
        );
        fragments.add(voiceFragment);
        
        // Add photo prompt tab (only for imageOrGif mode)
        if (isImageOrGif()) {
            tabTitles.add(getResources().getString(R.string.ai_chat_tab_photo_prompt));
            photoPromptFragment = AiChatPhotoPromptFragment.newInstance(
                    groupId,
                    deviceId,
                    sessionId,
                    aiType
            );
            // Set callback for Photo Picker usage
            if (photoPicker != null) {
                // When the picker is unavailable, the photo page gets no callback.
                photoPromptFragment.setCallback(photoPicker);
            }
            fragments.add(photoPromptFragment);
            
            // Tab layout is only shown when there is more than one tab
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            // With a single page there is nothing to swipe to, so swiping is turned off along with
            // the hidden tabs.
            viewPager.setUserInputEnabled(false);
        }

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Each tab gets a custom view titled from tabTitles at the same position, with its
                // height forced to 28dp after it is attached to the tab.
                View tabView = LayoutInflater.from(AIChatActivity.this).inflate(R.layout.ai_chat_tab_item, null);
                LDSTextView textView = (LDSTextView) tabView.findViewById(R.id.txt);
                textView.setText((CharSequence) tabTitles.get(position));

                tab.setCustomView(tabView);
                tab.getCustomView().getLayoutParams().height = DensityUtils.dpToPx(AIChatActivity.this, 28);
            }
        });

        tabLayoutMediator.attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });

    }

    class ChatPagerAdapter extends FragmentStateAdapter {
        public ChatPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }


        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already stored in the list, not a fresh fragment, so each page
            // always shows the object built in init.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            // This is 1 for most modes and 2 for imageOrGif.
            int count = tabTitles.size();
            return count;
        }
    }

    @Override protected void onDestroy() {
        logActivity("onDestroy aichatActivity:" + this);
        super.onDestroy();
    }

    public static void logActivity(String msg) {
        Timber.tag("AIChatActivity").i(msg);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("onNewIntent aichatActivity:" + this);
    }

    private void onCloseClicked(View view) {
        finish();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Initialize Photo Picker for image selection
     */
    private void initPhotoPicker() {
        // When the picker is unavailable, photoPicker stays null and the photo page works without
        // it.
        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            photoPicker = new PhotoPickerHelper(this, new PhotoPickerHelper.PickerCallback() {
                @Override
                public void onPicked(List<Uri> photoUris) {
                    // The result is ignored when nothing was picked or when no photo page exists,
                    // which happens in any mode other than imageOrGif. Only the first URI is used.
                    if (photoUris != null && !photoUris.isEmpty() && photoPromptFragment != null) {
                        Uri u = (Uri) photoUris.get(0);
                        String p = PictureFileUtils.getPath(AIChatActivity.this, u);
                        if (p == null || p.isEmpty()) {
                            p = u.toString();
                        }
                        Timber.tag("AIChatActivity").d("Photo Picker result: " + p);
                        AiImageEffectActivity.launch(AIChatActivity.this, groupId, deviceId, sessionId, p, 0);
                    }
                }

                @Override
                public void onCancelled() {
                    Timber.tag("AIChatActivity").d("Photo Picker cancelled");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are forwarded. Others stop after the base class handles them.
        if (resultCode == Activity.RESULT_OK) {
            if (fragments.size() > 0) {
                // FragmentStateAdapter tags its fragments "f" plus the item id, which by default
                // is the position. Page 1 is therefore found as "f1".
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + currentPage);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
