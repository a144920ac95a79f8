package smarthome.ui.navigationbar;

import android.app.Activity;

import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.SwitchToCommunityTabEvent;
import com.garnorex.serviceinterface.event.SwitchToLastMainWebTabEvent;
import com.garnorex.serviceinterface.event.SwitchToShopTabEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Drives LDSNavigationBar for the user's taps and answers the page's "TabBar" bridge calls
 * (posted as TabBarEvent). The tree names no TabBar action, so every one is answered
 * {"code":-1,"msg":..}; the tabs switch through Navigator.pop (tabBar.Shop, tabBar.Community)
 * and Navigator.push (back to the main web view), handled by CoreActivity.
 * Taps: Shop / Community open those native views; any other tab returns to the main web view.
 */
public class NavigationBarHelper {

    private static final String TAG = "NavigationBarHelper";

    private final Activity activity;
    private final LDSNavigationBar navigationBar;

    public NavigationBarHelper(Activity activity, LDSNavigationBar navigationBar) {
        this.activity = activity;
        this.navigationBar = navigationBar;
        navigationBar.setOnTabClickListener(this::onTabClick);
    }

    public void onTabBarEvent(String callbackKey, String action, Object data) {
        Timber.tag(TAG).i("onTabBarEvent action:" + action + ",data:" + data);
        reply(callbackKey, "{\"code\":-1,\"msg\":" + JSONObject.quote("unknown action " + action) + "}");
    }

    private void onTabClick(String key) {
        if (activity.isFinishing() || key.equals(navigationBar.getCurrentActiveKey())) {
            return;
        }
        if (LDSNavigationBar.KEY_SHOP.equals(key)) {
            EventBus.getDefault().post(new SwitchToShopTabEvent());
        } else if (LDSNavigationBar.KEY_COMMUNITY.equals(key)) {
            EventBus.getDefault().post(new SwitchToCommunityTabEvent());
        } else {
            navigationBar.setCurrentActiveKey(key);
            EventBus.getDefault().post(new SwitchToLastMainWebTabEvent());
        }
    }

    private static void reply(String callbackKey, String result) {
        if (callbackKey != null && !callbackKey.isEmpty()) {
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, result));
        }
    }
}
