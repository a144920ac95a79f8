/*
 * Lists the daily-light actions a user can pick, each with a display label, background and icon
 * drawables, and a checked flag. getActionType turns an action into its numeric code. The two
 * resource getters repeat the drawables given to each constant, so changing a constant's drawables
 * means changing both places.
 */
package com.garnorex.widget.bean;

import com.garnorex.widget.R;

public enum  LightAction {
    On("on",R.drawable.daily_light_action_onoff_bg,R.drawable.daily_light_action_on_icon, false),
    Off("Off",R.drawable.daily_light_action_onoff_bg,R.drawable.daily_light_action_off_icon, false),
    OnOff("On&Off",R.drawable.daily_light_action_onoff_bg,R.drawable.daily_light_action_onoff_icon, false),
    LightIncrease("Brighter",R.drawable.daily_light_action_brightness_add_bg,R.drawable.daily_light_action_brightness_add_icon, false),
    LightDecrease("Dimmm down",R.drawable.daily_light_action_brightness_minus_bg,R.drawable.daily_light_action_brightness_minus_icon, false),
    Brightness("Bright",R.drawable.daily_light_action_brightness_bg,R.drawable.daily_light_action_brightness_icon, false),
    Dimmed("Dimmed",R.drawable.daily_light_action_dimmed_bg,R.drawable.daily_light_action_dimmed_icon, false),
    Night("NightLight",R.drawable.daily_light_action_night_bg,R.drawable.daily_light_action_night_icon, false),
    Relax("Relax",R.drawable.daily_light_action_relax_bg,R.drawable.daily_light_action_relax_icon, false),
    Read("Read",R.drawable.daily_light_action_read_bg,R.drawable.daily_light_action_read_icon, false);

    /**
     * Display label, separate from the constant name returned by name(); for OnOff the label is
     * "On&Off" while name() gives "OnOff".
     */
    public String name;
    public int resBg;
    public int resIcon;
    /**
     * Enum constants are single shared instances, so setting this flag marks the action checked
     * for every holder of that constant.
     */
    public boolean isChecked;
    LightAction(String name, int resBg, int resIcon, boolean isChecked) {
        this.name = name;
        this.resBg = resBg;
        this.resIcon = resIcon;
        this.isChecked = isChecked;
    }

    /**
     * Codes follow declaration order, from 1 for On to 10 for Read, matching ordinal() plus one;
     * reordering the constants keeps these codes but breaks that match.
     */
    public int getActionType() {
        switch (this) {
            case On:
               return 1;
            case Off:
                return 2;
            case OnOff:
                return 3;
            case LightIncrease:
                return 4;
            case LightDecrease:
                return 5;
            case Brightness:
                return 6;
            case Dimmed:
                return 7;
            case Night:
                return 8;
            case Relax:
                return 9;
            case Read:
                return 10;
        }
        // Java requires a return after an enum switch without a default, even though every
        // constant is handled above.
        return 1;
    }

    /**
     * Puts On, Off and OnOff on one shared background; each other action has its own.
     */
    public int getResBgByAction() {
        switch (this) {
            case On:
            case Off:
            case OnOff:
                return R.drawable.daily_light_action_onoff_bg;
            case LightIncrease:
                return R.drawable.daily_light_action_brightness_add_bg;
            case LightDecrease:
                return R.drawable.daily_light_action_brightness_minus_bg;
            case Brightness:
                return R.drawable.daily_light_action_brightness_bg;
            case Dimmed:
                return R.drawable.daily_light_action_dimmed_bg;
            case Night:
                return R.drawable.daily_light_action_night_bg;
            case Relax:
                return R.drawable.daily_light_action_relax_bg;
            case Read:
                return R.drawable.daily_light_action_read_bg;
            // No current constant reaches this; a newly added one falls back to the on/off
            // background until it is listed.
            default:
                return R.drawable.daily_light_action_onoff_bg;
        }
    }

    /**
     * Every action has its own icon, and the result equals the constant's resIcon.
     */
    public int getResIconByAction() {
        switch (this) {
            case On:
                return R.drawable.daily_light_action_on_icon;
            case Off:
                return R.drawable.daily_light_action_off_icon;
            case OnOff:
                return R.drawable.daily_light_action_onoff_icon;
            case LightIncrease:
                return R.drawable.daily_light_action_brightness_add_icon;
            case LightDecrease:
                return R.drawable.daily_light_action_brightness_minus_icon;
            case Brightness:
                return R.drawable.daily_light_action_brightness_icon;
            case Dimmed:
                return R.drawable.daily_light_action_dimmed_icon;
            case Night:
                return R.drawable.daily_light_action_night_icon;
            case Relax:
                return R.drawable.daily_light_action_relax_icon;
            case Read:
                return R.drawable.daily_light_action_read_icon;
            // New constants without a case get the on/off icon.
            default:
                return R.drawable.daily_light_action_onoff_icon;
        }
    }

    public boolean isChecked() {
        return isChecked;
    }
}
