/*
 * Declares an ARouter provider for HTTP actions, with overloads that differ by whether a response
 * listener or a file is supplied, plus request cancellation.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.File;

public interface HttpService extends IProvider {

    void handleData(String action, Activity activity, String CallID, String data, HttpResponseListener listener);

    /**
     * This overload takes no listener, so no response can be passed back through one.
     */
    void handleData(String action, Activity activity, String CallID, String data);

    void handleData(String action, String data, File file);

    void cancelRequest();
}
