package com.garnorex.serviceimpl.business;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.beans.FeedbackRequestBean;
import com.garnorex.serviceinterface.BleMeshService;
import com.garnorex.serviceinterface.BusinessService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The page's "Business" handler. Its config call (at login and at each house switch) hands the
 * house to the mesh (BleMeshService.onHouseChange); the first config call of the process is the
 * login.
 */
@Route(path = "/businessService/business")
public class BusinessServiceImpl implements BusinessService {

    private static final String TAG = "BusinessServiceImpl";
    private boolean loggedIn;

    @Override
    public void init(Context context) {
    }

    @Override
    public void handleData(String action, Activity activity, String callbackId, String data) {
        if (!"config".equals(action)) {
            Timber.tag(TAG).w("unsupported Business.%s", action);
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackId, "{\"code\":-1,\"desc\":\"unsupported Business." + action + "\"}"));
            return;
        }
        String houseId = "";
        try {
            houseId = new JSONObject(data).optString("houseId");
        } catch (Exception e) {
            Timber.tag(TAG).w("config data: %s", e.getMessage());
        }
        BleMeshService mesh = ARouter.getInstance().navigation(BleMeshService.class);
        if (mesh != null && !houseId.isEmpty()) {
            mesh.onHouseChange(houseId, !loggedIn);
            loggedIn = true;
        }
        EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackId, "{\"code\":200}"));
    }

    // No caller in the app: feedback upload, network diagnosis and log re-upload are not served here.
    @Override
    public void reportIssues(FeedbackRequestBean requestBean, UploadCallback uploadCallback) {
    }

    @Override
    public void startNetDiag() {
    }

    @Override
    public void reUploadLog(String group) {
    }
}
