/*
 * ARouter provider contract handling typed requests with callback IDs and stopping smart
 * configuration.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc:  一键添加
 */
public interface SmartLinkService extends IProvider {
    void handleData(String type, String data, String callbackId);
    void stopSmartConfig();
}
