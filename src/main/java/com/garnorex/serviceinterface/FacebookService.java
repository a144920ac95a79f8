/*
 * Declares an ARouter provider with a single switch for ad data sharing.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface FacebookService extends IProvider {

    void setAdDataSharingEnabled(boolean enabled);
}
