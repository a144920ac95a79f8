package smarthome.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.serviceinterface.event.SwitchToLastMainWebTabEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

import smarthome.ui.navigationbar.LDSNavigationBar;

import timber.log.Timber;

/**
 * The web views of the main screen: the main web view and the native tabs Shop and Community,
 * each a web view over it in the same container, loading the page in pref shopUrl /
 * communityUrl. The main screen hides and shows its own web view and the tab bar; this class
 * shows, hides and drops the tab views.
 */
public class AppManager {

    private static final String TAG = "AppManager";
    private static final String TAB_SHOP = "Shop";
    private static final String TAB_COMMUNITY = "Community";

    private static final AppManager INSTANCE = new AppManager();

    private ViewGroup container;
    private Activity activity;
    private WVJBWebView mainWebView;
    private final Map<String, WVJBWebView> tabViews = new LinkedHashMap<>();
    /** Key of the tab view on top, null while the main web view shows. */
    private String shownTab;
    private int navigationBarBottom;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** container holds the main web view; the tab views are added to it too. */
    public void init(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WVJBWebView) {
                mainWebView = (WVJBWebView) container.getChildAt(i);
                break;
            }
        }
    }

    /** The main screen's web view, also while another screen shows it. */
    public WVJBWebView getMainWebView() {
        return mainWebView;
    }

    public void showShopView() {
        showTab(TAB_SHOP, "shopUrl");
    }

    public void switchToCommunity() {
        showTab(TAB_COMMUNITY, "communityUrl");
    }

    /** Hides the tab view on top (Shop or Community); the main screen shows its web view again. */
    public void hideShopView() {
        for (WVJBWebView view : tabViews.values()) {
            view.setVisibility(View.GONE);
        }
        shownTab = null;
    }

    private void showTab(String key, String urlPref) {
        if (container == null || activity == null) {
            return;
        }
        WVJBWebView view = tabViews.get(key);
        if (view == null) {
            String url = SharePreferenceUtils.getPrefString(activity, urlPref, "");
            Timber.tag(TAG).i("create tab " + key + ", url:" + url);
            view = new WVJBWebView(activity, null);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            view.setWebViewClient(new WebViewClient());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.bottomMargin = navigationBarBottom;
            container.addView(view, params);
            tabViews.put(key, view);
            if (!TextUtils.isEmpty(url)) {
                view.loadUrl(url);
            }
        }
        for (Map.Entry<String, WVJBWebView> entry : tabViews.entrySet()) {
            entry.getValue().setVisibility(entry.getKey().equals(key) ? View.VISIBLE : View.GONE);
        }
        view.bringToFront();
        shownTab = key;
    }

    /**
     * Back on a tab view goes back in its history, or leaves the tab when there is none.
     * False while the main web view shows.
     */
    public boolean consumeBackPress() {
        if (shownTab == null) {
            return false;
        }
        WVJBWebView view = tabViews.get(shownTab);
        if (view != null && view.canGoBack()) {
            view.goBack();
        } else {
            EventBus.getDefault().post(new SwitchToLastMainWebTabEvent());
        }
        return true;
    }

    /** The tab bar stays shown over a tab view; its colours follow the current theme. */
    public void updateNavigationBar(LDSNavigationBar navigationBar) {
        if (navigationBar == null) {
            return;
        }
        if (shownTab != null) {
            navigationBar.setVisibility(View.VISIBLE);
        }
        navigationBar.refresh();
    }

    /** Height of the system navigation bar; tab views keep clear of it like the main view. */
    public void setNavigationBarBottom(int bottom) {
        this.navigationBarBottom = bottom;
        for (WVJBWebView view : tabViews.values()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottom;
                view.setLayoutParams(params);
            }
        }
    }

    /** Status bar icons for webView's page: dark on the day theme, light on the night theme. */
    public void updateStatusBar(WVJBWebView webView) {
        if (activity == null || webView == null || webView.getVisibility() != View.VISIBLE) {
            return;
        }
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_YES) {
            StatusBarUtil.setDarkMode(activity);
        } else {
            StatusBarUtil.setLightMode(activity);
        }
    }

    /** Forgets webView if it is a tab view (the caller takes it off the screen). */
    public void removeWebView(WVJBWebView webView) {
        tabViews.values().remove(webView);
        if (shownTab != null && !tabViews.containsKey(shownTab)) {
            shownTab = null;
        }
    }

    /** The tab pages belong to the user's session: they are dropped (and load anew when shown). */
    public void onLogout() {
        boolean tabShown = shownTab != null;
        destroyTabViews();
        if (tabShown) {
            EventBus.getDefault().post(new SwitchToLastMainWebTabEvent());
        }
    }

    public void release() {
        destroyTabViews();
        container = null;
        activity = null;
        mainWebView = null;
    }

    private void destroyTabViews() {
        for (WVJBWebView view : tabViews.values()) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
        }
        tabViews.clear();
        shownTab = null;
    }
}
