/*
 * ARouter provider contract for handling a shake in an activity, opening the shake screen from a
 * context, and setting a jump flag.
 */
package com.garnorex.serviceinterface;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * @Desc: 摇摇机
 */
public interface ShakeService extends IProvider {
    void handleShake(Activity _this);

    void jumpShakeActivity(Context _this);

    void setJumpShake(boolean mJumpShake);
}
