/*
 * Answers a Navigator "share" push by opening the system chooser for a plain-text send; any other
 * target or action, or a payload that is not JSON, returns false.
 */
package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigator "share": shares the payload's text (or url) through the system share sheet.
 */
public class ShareProcessor extends PushProcessor {

    public ShareProcessor() {
        target = "Navigator";
        action = "share";
    }

    @Override
    public boolean handle(Activity activity, String id, String target, String action, String payload) {
        if (!this.action.equals(action) || !this.target.equals(target)) {
            return false;
        }
        try {
            JSONObject data = new JSONObject(payload);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The "text" field wins; without it the "url" field is used, and without both the
            // shared text is an empty string.
            intent.putExtra(Intent.EXTRA_TEXT, data.optString("text", data.optString("url")));
            activity.startActivity(Intent.createChooser(intent, null));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
