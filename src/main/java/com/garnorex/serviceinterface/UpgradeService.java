/*
 * ARouter provider contract for unzipping H5 packages from a file path and handling typed activity
 * requests with callback IDs.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: 升级和本地h5
 */
public interface UpgradeService extends IProvider {
    void unZipH5(String filePath, int zipSuccess);

    void handleData(Activity _this, String type, String data, String callbackid);
}
