package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;

import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.newui.IpcLiveActivity;

/**
 * Navigator "pop" while a camera screen is in front: passed through to that screen, which closes.
 */
public class PassThroughProcessor extends PushProcessor {

    public PassThroughProcessor() {
        target = "Navigator";
        action = "pop";
    }

    @Override
    public boolean handle(Activity activity, String id, String target, String action, String payload) {
        Activity top = ActivityStackManager.getInstance().getCurrentActivity();
        if (!this.action.equals(action) || !this.target.equals(target) || !(top instanceof IpcLiveActivity)) {
            return false;
        }
        top.finish();
        return true;
    }
}
