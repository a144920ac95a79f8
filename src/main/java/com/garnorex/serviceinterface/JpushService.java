/*
 * ARouter provider contract for push initialization, optionally gated on privacy consent, and
 * registration ID lookup.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface JpushService extends IProvider {
    void initJpush(boolean hasAgreedPrivacy);

    void initJpush();

    String getRegId();
}
