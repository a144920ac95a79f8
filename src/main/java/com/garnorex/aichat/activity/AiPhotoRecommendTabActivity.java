/*
 * Shows a full-screen pager with two tabs of recommended photos: a popular fragment at position 0
 * and a latest fragment at position 1, each given the group id, device id and a session id.
 * start() packs the ids into intent extras, readIntentExtras() unpacks them and stamps the session
 * id, and init() relies on those fields to build the fragments, the tab labels and the pager. A
 * page-change callback records the shown position so that successful activity results can be
 * forwarded to that page's fragment.
 */
package com.garnorex.aichat.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garnorex.aichat.R;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.views.common.LDSTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AiPhotoRecommendTabActivity extends BaseFragmentActivity {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Tab labels in position order; its size is the pager's item count, so it must hold as many
     * entries as fragments or createFragment would read past the end.
     */
    private List titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Position of the selected page, kept by the callback registered in init and read by
     * onActivityResult to find the shown fragment; starts at 0, the page shown first.
     */
    private int currentPage;
    private String aiType;
    private String sessionId;
    private String deviceId;
    private String groupId;

    /**
     * Finishes the activity first, then reports the click to the analytics helper.
     */
    private void onCloseClick(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static void log(String msg) {
        Timber.tag("AiPhotoRecommendTabActivity").i(msg);
    }

    /**
     * The extra keys written here are the ones readIntentExtras reads back, so renaming one side
     * alone leaves that field null.
     */
    public static void start(Activity activity, String groupId, String deviceId, String aiType) {
        Intent intent = new Intent(activity, AiPhotoRecommendTabActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("aiType", aiType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_chat_recommend_tab_layout;
    }

    @Override
    protected void readIntentExtras() {
        // A new session id from the current time in milliseconds; the same value goes to both
        // fragments built in init.
        this.sessionId = String.valueOf(System.currentTimeMillis());
        this.groupId = getIntent().getStringExtra("groupId");
        this.deviceId = getIntent().getStringExtra("deviceId");
        this.aiType = getIntent().getStringExtra("aiType");
        log("current classname:" + this.getClass().getSimpleName() + ",deviceId:" + this.deviceId);
    }

    @Override
    protected void init() {
        findViewById(R.id.close_iv).setOnClickListener(v -> {
            onCloseClick(v);
        });

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        AiPhotoRecommendTabActivity.TabAdapter adapter = new AiPhotoRecommendTabActivity.TabAdapter(this);
        viewPager = (ViewPager2)findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With a limit of 2 and only two pages, both fragments stay created while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setTabIndicatorFullWidth(false);
        titles.add(getResources().getString(R.string.ai_chat_recommend_tab_polular));
        titles.add(getResources().getString(R.string.ai_chat_recommend_tab_latest));
        // Adding order fixes positions: popular at 0 and latest at 1, matching the order of the
        // two titles above.
        AiChatPhotoPopularFragment fragment = AiChatPhotoPopularFragment.newInstance(groupId, deviceId, sessionId);
        fragments.add(fragment);
        AiChatPhotoLatestFragment fragment1 = AiChatPhotoLatestFragment.newInstance(groupId, deviceId, sessionId);
        fragments.add(fragment1);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Each tab gets its own inflated view holding the title for its position, and its
                // width is fixed at 56 dp converted to pixels for the screen density.
                View tabView = LayoutInflater.from(AiPhotoRecommendTabActivity.this).inflate(R.layout.ai_chat_photo_recommend_tab_item, null);
                LDSTextView txt = (LDSTextView) tabView.findViewById(R.id.txt);
                txt.setText((CharSequence) titles.get(position));
                tab.setCustomView(tabView);
                tab.getCustomView().getLayoutParams().width = DensityUtils.dp2px(AiPhotoRecommendTabActivity.this, 56.0F);
            }
        });
        // attach creates one tab per adapter item through the strategy above and keeps the tab
        // selection and the pager page in step.
        mediator.attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results reach a fragment; any other result code stops at the base class.
        if (resultCode == Activity.RESULT_OK && fragments.size() > 0) {
            // FragmentStateAdapter tags each fragment it adds as "f" plus its item id, and the
            // default item id is the position, so this finds the fragment of the selected page.
            Fragment shown = getSupportFragmentManager().findFragmentByTag("f" + currentPage);
            if (shown != null) {
                shown.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    class TabAdapter extends FragmentStateAdapter {
        public TabAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Hands back the instance built in init instead of creating one, so each position maps
            // to one fixed fragment object.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    }

}
