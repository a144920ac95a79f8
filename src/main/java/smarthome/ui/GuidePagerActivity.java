/*
 * Shows the guide pictures in a ViewPager whose adapter builds one ImageView per entry of PAGES,
 * and keeps a row of dot images in step with the selected page. The page-change listener and the
 * first call in onCreate both go through showIndicator, the only code that paints the dots.
 */
package smarthome.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garnorex.base.R;

/**
 * First-run guide, opened once by CoreActivity for the tenant that has one: a few pages with
 * dots under them. Skip, back, or a tap on the last page closes it and leaves the user on
 * CoreActivity below.
 */
public class GuidePagerActivity extends AppCompatActivity {

    /**
     * Must stay as long as indicators: showIndicator marks dot i for page i, so a fifth picture
     * would leave every dot unselected on its page.
     */
    private static final int[] PAGES = {
            R.drawable.guide_info1, R.drawable.guide_info2, R.drawable.guide_info3, R.drawable.guide_info4};

    private ImageView[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pager);
        indicators = new ImageView[]{
                findViewById(R.id.image_indicator_zero), findViewById(R.id.image_indicator_one),
                findViewById(R.id.image_indicator_two), findViewById(R.id.image_indicator_three)};
        findViewById(R.id.text_skip).setOnClickListener(v -> finish());

        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new GuideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // onPageSelected fires only when the page changes, so page 0's dot is marked here; without
        // this no dot is selected by this code until the first swipe.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            // For position 2 the loop gives dots 0, 1 and 3 the unselected drawable and dot 2 the
            // selected one.
            indicators[i].setImageResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
    }

    /** One picture a page; the last page closes the guide when tapped. */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageResource(PAGES[position]);
            // Only the last picture (index 3 of four) gets a click listener; earlier pages move on
            // by swiping.
            if (position == PAGES.length - 1) {
                page.setOnClickListener(v -> finish());
            }
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the view built in instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
