/*
 * Declares an ARouter provider for business bridge actions, issue reports, network diagnosis and
 * log re-upload by group.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.garnorex.base.beans.FeedbackRequestBean;

public interface BusinessService extends IProvider {

    String ON_INTERFACE_MODE_CHANGE = "onInterfaceModeChange";

    void handleData(String action, Activity activity, String callbackId, String data);

    /**
     * The outcome is passed to uploadCallback through success or fail, since the method returns
     * nothing.
     */
    void reportIssues(FeedbackRequestBean requestBean, UploadCallback uploadCallback);

    void startNetDiag();

    void reUploadLog(String group);

    /**
     * Typed only on the success payload; fail takes plain Objects, so its error code and message
     * have no fixed type.
     */
    interface UploadCallback<T> {
        void success(T data);
        void fail(Object errorCode, Object errorMsg);
    }
}
