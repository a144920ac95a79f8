/*
 * Declares an ARouter provider that exposes network info text and a uuid and is told of background
 * and foreground switches.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface HttpReportService extends IProvider {

    String getNetWorkInfoDetail();

    void onBackgroundAndFrontSwitch(boolean toSwitch);

    String getUuid();
}
