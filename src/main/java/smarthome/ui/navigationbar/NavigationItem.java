package smarthome.ui.navigationbar;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garnorex.base.R;
import com.garnorex.base.views.common.LDSTextView;

/**
 * One tab of LDSNavigationBar: icon over title. Selected tabs show the selected icon and the
 * primary colour; the others the normal icon and the day or night text colour.
 */
public class NavigationItem extends LinearLayout {

    private final String key;
    private final String iconUrl;
    private final String selectedIconUrl;
    private final ImageView iconView;
    private final LDSTextView titleView;
    private boolean selected;

    public NavigationItem(Context context, String key, String title, String iconUrl, String selectedIconUrl) {
        super(context);
        this.key = key;
        this.iconUrl = iconUrl;
        this.selectedIconUrl = selectedIconUrl;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        addView(iconView, new LayoutParams(size, size));
        titleView = new LDSTextView(context);
        titleView.setText(title);
        titleView.setTextSize(11);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setSelectState(false);
    }

    public String getKey() {
        return key;
    }

    public void setSelectState(boolean selected) {
        this.selected = selected;
        int color = selected ? R.color.primary_color
                : isNight() ? R.color.lds_navigation_textcolor_night : R.color.text_second_color;
        titleView.setTextColor(ContextCompat.getColor(getContext(), color));
        String url = selected && !TextUtils.isEmpty(selectedIconUrl) ? selectedIconUrl : iconUrl;
        if (TextUtils.isEmpty(url)) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            Glide.with(getContext().getApplicationContext()).load(url).into(iconView);
        }
    }

    // Night as the activity's configuration says (it follows the app's theme mode).
    private boolean isNight() {
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Re-applies the colours of the current state (after a day/night change). */
    void refresh() {
        setSelectState(selected);
    }
}
