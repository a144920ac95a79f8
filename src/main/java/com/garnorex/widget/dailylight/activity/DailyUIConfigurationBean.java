/*
 * Describes one row of the daily light configuration screen: a label plus a type code that tells
 * where, target and action rows apart. Each static factory builds a fresh instance, reads its
 * label from string resources through the application-wide context, and stamps the matching
 * ITEM_TYPE constant.
 */
package com.garnorex.widget.dailylight.activity;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.widget.R;

public class DailyUIConfigurationBean {
    public String name;
    /**
     * Holds one of the ITEM_TYPE constants, 1 to 3, set by the factories.
     */
    public int configType;
    public static final int ITEM_TYPE_WHERE = 1;
    public static final int ITEM_TYPE_TARGET = 2;
    public static final int ITEM_TYPE_ACTION = 3;
    /**
     * Package-private and untyped; no factory sets it, so it starts null.
     */
    Object select;

    public static DailyUIConfigurationBean newItemWhere() {
        DailyUIConfigurationBean dailyUIConfigurationBean = new DailyUIConfigurationBean();
        // The label is resolved at creation, so AppContextHolder must already hold a context here.
        dailyUIConfigurationBean.name = AppContextHolder.getContext().getString(R.string.widget_daily_light_config_where);
        dailyUIConfigurationBean.configType = ITEM_TYPE_WHERE;
        return dailyUIConfigurationBean;
    }

    public static DailyUIConfigurationBean newItemTarget() {
        DailyUIConfigurationBean dailyUIConfigurationBean = new DailyUIConfigurationBean();
        dailyUIConfigurationBean.name = AppContextHolder.getContext().getString(R.string.widget_daily_light_config_target);
        dailyUIConfigurationBean.configType = ITEM_TYPE_TARGET;
        return dailyUIConfigurationBean;
    }

    public static DailyUIConfigurationBean newItemActions() {
        DailyUIConfigurationBean dailyUIConfigurationBean = new DailyUIConfigurationBean();
        dailyUIConfigurationBean.name = AppContextHolder.getContext().getString(R.string.widget_daily_light_config_Actions);
        dailyUIConfigurationBean.configType = ITEM_TYPE_ACTION;
        return dailyUIConfigurationBean;
    }
}
