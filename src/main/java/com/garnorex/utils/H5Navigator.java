/*
 * Sends navigation requests to an H5 page layer by posting a JsCallH5ByNativeEvent ("Navigator",
 * "push") on the default EventBus. The payload is a JSON string of the form {"page": name,
 * "params": {...}}. Most methods then bring that layer forward by starting MainWebViewShowActivity
 * from the top activity tracked by ActivityStackManager; navigateHome only posts the event. The
 * event is always posted before the activity starts. Any exception while building the JSON is
 * caught and printed, and in that case nothing is posted or opened.
 */
package com.garnorex.utils;

import android.app.Activity;
import android.content.Intent;

import com.garnorex.R;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.newui.MainWebViewShowActivity;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class H5Navigator {
    /**
     * Posts the core.home page with deviceId; unlike the other methods it starts no activity.
     */
    public static void navigateHome(String deviceId) {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "core.home");

            JSONObject jsParams = new JSONObject();
            jsParams.put("deviceId", deviceId);
            jsRoot.put("params", jsParams);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The from argument is sent under the key productId.
     */
    public static void navigateRoiGuide(String deviceId, String from) {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.roiGuide");

            JSONObject jsParams = new JSONObject();
            jsParams.put("deviceId", deviceId);
            jsParams.put("productId", from);
            jsRoot.put("params", jsParams);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * did is sent as productId, not as deviceId.
     */
    public static void navigateQuestionFaq(String did) {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.questionFAQ");

            JSONObject jsParams = new JSONObject();
            jsParams.put("productId", did);
            jsRoot.put("params", jsParams);

            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Params is an empty object, but the key is still present, so the page always receives a
     * params field.
     */
    public static void navigateBatteryFaq() {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.BatteryFAQ");

            jsRoot.put("params", new JSONObject());

            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * did is sent under deviceId.
     */
    public static void navigateSetting(String did) {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.setting");

            JSONObject jsParams = new JSONObject();
            jsParams.put("deviceId", did);
            jsRoot.put("params", jsParams);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * from is sent under the key payEnter alongside deviceId.
     */
    public static void navigateSelectService(String did, String from) {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.selectService");

            JSONObject jsParams = new JSONObject();
            jsParams.put("deviceId", did);
            jsParams.put("payEnter", from);
            jsRoot.put("params", jsParams);

            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments and posts an empty params object.
     */
    public static void navigatePetMonitoring() {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.petMonitoring");

            JSONObject jsParams = new JSONObject();
            jsRoot.put("params", jsParams);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateTimeAlbum() {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.timeAlbum");

            JSONObject jsParams = new JSONObject();
            jsRoot.put("params", jsParams);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateHomeMonitoring() {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.homeMonitoring");

            jsRoot.put("params", new JSONObject());
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateHelp(String did) {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "IPC.help");

            JSONObject jsParams = new JSONObject();
            jsParams.put("deviceId", did);
            jsRoot.put("params", jsParams);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only caller that passes false, which selects the no-animation entry resource
     * while keeping the same exit animation.
     */
    public static void navigateNetworkHelp() {
        try {
            JSONObject jsRoot = new JSONObject();
            jsRoot.put("page", "Network.help");

            jsRoot.put("params", new JSONObject());
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", jsRoot.toString()));

            openWebView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no top activity or when ActivityStackManager reports navigation
     * as blocked. Otherwise it starts MainWebViewShowActivity from the top activity with a plain
     * intent that sets no flags.
     */
    private static void openWebView(boolean hasTransition) {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        new StringBuilder().append("gotoHelp: ").append(topActivity);
        if (topActivity != null) {
            if (!ActivityStackManager.getInstance().isNavigationBlocked()) {
                Intent intent = new Intent(topActivity, MainWebViewShowActivity.class);
                topActivity.startActivity(intent);

                // overridePendingTransition only takes effect right after startActivity, so it
                // must stay immediately after that call.
                if (hasTransition) {
                    topActivity.overridePendingTransition(R.anim.ipc_slide_in_right, R.anim.ipc_slide_out_left);
                } else {
                    topActivity.overridePendingTransition(R.anim.ipc_slide_in_right_no_anim, R.anim.ipc_slide_out_left);
                }
            }
        }
    }
}
