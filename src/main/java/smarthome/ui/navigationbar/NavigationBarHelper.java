package smarthome.ui.navigationbar;

import android.app.Activity;
import android.view.View;

import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.NotifyToMainWebViewTabChangeEvent;
import com.garnorex.serviceinterface.event.SwitchToCommunityTabEvent;
import com.garnorex.serviceinterface.event.SwitchToLastMainWebTabEvent;
import com.garnorex.serviceinterface.event.SwitchToShopTabEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Drives LDSNavigationBar for the page ("TabBar" bridge calls, posted as TabBarEvent) and for
 * the user's taps.
 * Page actions (data is JSON, answer {"code":200} or {"code":-1,"msg":..}):
 * setItems {items:[{key,title,icon,selectedIcon}], activeKey?}; select {key}; show; hide.
 * Taps: Shop / Community open those native views; any other tab tells the page
 * (TabBar/onTabChange {key}) and returns to the main web view.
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
        JSONObject result = new JSONObject();
        try {
            JSONObject params = data == null || data.toString().isEmpty()
                    ? new JSONObject() : new JSONObject(data.toString());
            switch (action == null ? "" : action) {
                case "setItems":
                    JSONArray items = params.optJSONArray("items");
                    navigationBar.setItems(items != null ? items : new JSONArray());
                    if (params.has("activeKey")) {
                        navigationBar.setCurrentActiveKey(params.optString("activeKey"));
                    }
                    break;
                case "select":
                    navigationBar.setCurrentActiveKey(params.optString("key"));
                    break;
                case "show":
                    navigationBar.setVisibility(View.VISIBLE);
                    break;
                case "hide":
                    navigationBar.setVisibility(View.GONE);
                    break;
                default:
                    reply(callbackKey, result.put("code", -1).put("msg", "unknown action " + action));
                    return;
            }
            reply(callbackKey, result.put("code", 200));
        } catch (Exception e) {
            Timber.tag(TAG).e("onTabBarEvent exception:" + e.getMessage());
            try {
                reply(callbackKey, new JSONObject().put("code", -1).put("msg", String.valueOf(e.getMessage())));
            } catch (Exception ignored) {
            }
        }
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
            String data = "{\"key\":" + JSONObject.quote(key) + "}";
            EventBus.getDefault().post(new NotifyToMainWebViewTabChangeEvent("TabBar", "onTabChange", data, null));
            EventBus.getDefault().post(new SwitchToLastMainWebTabEvent());
        }
    }

    private static void reply(String callbackKey, JSONObject result) {
        if (callbackKey != null && !callbackKey.isEmpty()) {
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackKey, result.toString()));
        }
    }
}
