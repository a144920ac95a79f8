/*
 * Takes Navigator "push" events whose JSON payload names the IPC.splicingDistance page. It looks
 * up params.deviceId in IpcServiceImpl.ipcDeviceList and opens SplicingDisActivity with the
 * matching device bean, using a slide animation.
 */
package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;
import android.content.Intent;

import com.garnorex.R;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.SplicingDisActivity;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class SplicingPagePushProcessor extends PushProcessor {

    public SplicingPagePushProcessor() {
        target = "Navigator";
        action = "push";
    }

    @Override
    public boolean handle(Activity activity, String id, String target, String action, String payload) {
        // The fields set in the constructor are compared with the event's values, so any other
        // target or action pair falls through to false and the chain moves on.
        if (this.action.equals(action) && this.target.equals(target)) {
            try {
                // A payload that is not valid JSON throws JSONException, which is caught below, so
                // the method returns false and later handlers still get the event.
                JSONObject data = new JSONObject(payload);

                if (data.has("page")) {
                    if (data.getString("page").equals("IPC.splicingDistance")) {
                        if (data.has("params")) {
                            JSONObject params = data.getJSONObject("params");
                            if (params.has("deviceId")) {
                               String deviceId =  params.getString("deviceId");
                                // This is a linear search by id, where the first matching bean
                                // wins and the break stops any second start; if no bean matches,
                                // nothing is opened.
                                for (IpcDeviceBean bean : IpcServiceImpl.ipcDeviceList) {
                                    if (deviceId.equals(bean.id)) {
                                        Intent intent = new Intent(activity, SplicingDisActivity.class);
                                        intent.putExtra("device", bean);
                                        // The activity on top of ActivityStackManager's stack is
                                        // preferred over the one passed in, which is only used
                                        // when that lookup returns null.
                                        Activity act = ActivityStackManager.getInstance().getCurrentActivity();
                                        if (act!=null){
                                            activity = act;
                                        }
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.ipc_slide_in_right, R.anim.ipc_slide_out_left);
                                        break;
                                    }
                                }
                            }
                        }
                        // Once the page name matches, the event counts as handled even if params,
                        // deviceId or a matching device is missing, so later handlers never see
                        // it.
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
