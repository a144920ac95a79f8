package smarthome.ui.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's native bottom tab bar. It is shown over the native tab views (Shop, Community);
 * over the main web view the page draws its own tabs and this bar is hidden. The page sets the
 * tabs (NavigationBarHelper); lastMainWebTabKey remembers the last tab that belongs to the web
 * view, so leaving a native view returns to it.
 */
public class LDSNavigationBar extends LinearLayout {

    /** Tabs shown by native views rather than by the main web view. */
    static final String KEY_SHOP = "Shop";
    static final String KEY_COMMUNITY = "Community";

    interface OnTabClickListener {
        void onTabClick(String key);
    }

    private final Map<String, NavigationItem> itemViewMap = new LinkedHashMap<>();
    private String currentActiveKey;
    private String lastMainWebTabKey;
    private boolean pendingRefresh;
    private OnTabClickListener tabClickListener;

    public LDSNavigationBar(Context context) {
        this(context, null);
    }

    public LDSNavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Taps must not reach the views under the bar.
        setClickable(true);
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** Replaces the tabs: items [{key, title, icon, selectedIcon}]. */
    void setItems(JSONArray items) {
        removeAllViews();
        itemViewMap.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject obj = items.optJSONObject(i);
            if (obj == null || obj.optString("key").isEmpty()) {
                continue;
            }
            final String key = obj.optString("key");
            NavigationItem item = new NavigationItem(getContext(), key, obj.optString("title"),
                    obj.optString("icon"), obj.optString("selectedIcon"));
            item.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(key);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            itemViewMap.put(key, item);
        }
        if (currentActiveKey != null) {
            setCurrentActiveKey(currentActiveKey);
        }
    }

    public Map<String, NavigationItem> getItemViewMap() {
        return itemViewMap;
    }

    public String getCurrentActiveKey() {
        return currentActiveKey;
    }

    /** Selects the tab of key (and only it); a web tab also becomes lastMainWebTabKey. */
    public void setCurrentActiveKey(String key) {
        currentActiveKey = key;
        if (key != null && !KEY_SHOP.equals(key) && !KEY_COMMUNITY.equals(key)) {
            lastMainWebTabKey = key;
        }
        for (Map.Entry<String, NavigationItem> e : itemViewMap.entrySet()) {
            e.getValue().setSelectState(e.getKey().equals(key));
        }
    }

    public String getLastMainWebTabKey() {
        return lastMainWebTabKey;
    }

    /** Re-applies the tab colours; while the bar is hidden this waits for applyPendingRefresh. */
    public void refresh() {
        if (getVisibility() != View.VISIBLE) {
            pendingRefresh = true;
            return;
        }
        applyPendingRefresh();
    }

    public boolean hasPendingRefresh() {
        return pendingRefresh;
    }

    public void applyPendingRefresh() {
        pendingRefresh = false;
        for (NavigationItem item : itemViewMap.values()) {
            item.refresh();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && pendingRefresh) {
            applyPendingRefresh();
        }
    }

    /** Drops the tabs and the listener (activity destroyed). */
    public void destroy() {
        tabClickListener = null;
        removeAllViews();
        itemViewMap.clear();
    }
}
