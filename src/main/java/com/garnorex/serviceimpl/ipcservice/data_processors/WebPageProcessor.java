/*
 * Handles a Navigator "push" whose page name starts with "IPC." while the live camera screen is on
 * top: it forwards the unchanged payload to the web page over EventBus, then opens the web view
 * activity from the camera screen. Any other action, page or top screen, or a payload that is not
 * JSON, returns false.
 */
package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;
import android.content.Intent;

import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.newui.IpcLiveActivity;
import com.garnorex.newui.MainWebViewShowActivity;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigator push of another "IPC." page while a camera screen is in front: the page shows it in the web
 * view, brought over the camera screen.
 */
public class WebPageProcessor extends PushProcessor {

    public WebPageProcessor() {
        target = "Navigator";
        action = "push";
    }

    @Override
    public boolean handle(Activity activity, String id, String target, String action, String payload) {
        if (!this.action.equals(action) || !this.target.equals(target)) {
            return false;
        }
        try {
            // A missing "page" gives an empty string, which fails the prefix test below.
            String page = new JSONObject(payload).optString("page");
            Activity top = ActivityStackManager.getInstance().getCurrentActivity();
            if (!page.startsWith("IPC.") || !(top instanceof IpcLiveActivity)) {
                return false;
            }
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", payload));
            top.startActivity(new Intent(top, MainWebViewShowActivity.class));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
