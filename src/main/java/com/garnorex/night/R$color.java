/*
 * Integer constants that name color resources, gathered in one final holder class so other code
 * refers to colors by field name rather than by number. The class is never instantiated, and each
 * field is a public static final int, so the Java compiler copies its value into every class that
 * reads it; a changed value only reaches those callers once they are recompiled.
 */
package com.garnorex.night;

/**
 * Values rise in the same order as the field names and no two fields share a value, so each name
 * maps to exactly one color; gaps between neighbouring values belong to no field here.
 */
public final class R$color {
    public static final int ai_chat_room_tab_normal_end_gradient = 2131099676;
    public static final int ai_chat_room_tab_normal_start_gradient = 2131099677;
    public static final int ai_chat_ui_color = 2131099679;
    public static final int ai_close_bg = 2131099680;
    public static final int ai_device_control_card_bg_gradient_color0 = 2131099681;
    public static final int ai_device_control_card_bg_gradient_color1 = 2131099682;
    public static final int ai_effect_like_color = 2131099683;
    public static final int ai_star_color = 2131099685;
    public static final int ai_tab_bg_color = 2131099686;
    public static final int bg_card_clicked_color = 2131099698;
    public static final int bg_card_color = 2131099699;
    public static final int bg_card_color_9 = 2131099700;
    public static final int bg_dialog_content = 2131099702;
    public static final int bg_dialog_title = 2131099703;
    public static final int bg_event_item_unselect = 2131099704;
    public static final int bg_event_tab = 2131099705;
    public static final int bg_line1 = 2131099707;
    public static final int bg_line2 = 2131099708;
    public static final int bg_primary_color = 2131099709;
    public static final int bg_title_primary_color = 2131099710;
    /**
     * The danger_color variants differ only in suffix, and each is a separate entry rather than a
     * shade computed from the base color.
     */
    public static final int danger_color = 2131099756;
    public static final int danger_color_64 = 2131099757;
    public static final int danger_color_f2b634 = 2131099758;
    public static final int deep_color_bg_tv = 2131099759;
    public static final int lds_black_10 = 2131099829;
    public static final int lds_black_12 = 2131099830;
    public static final int lds_black_20 = 2131099831;
    public static final int lds_black_24 = 2131099832;
    public static final int lds_navigation_bgcolor = 2131099835;
    public static final int lds_navigation_textcolor_night = 2131099837;
    public static final int lds_white_100 = 2131099839;
    public static final int lds_white_40 = 2131099840;
    public static final int light_item_bg = 2131099845;
    public static final int lua_theme_stroke_color = 2131099849;
    public static final int main_ai_tip_bg_color = 2131099850;
    public static final int primary_color = 2131100002;
    public static final int primary_color_disable = 2131100003;
    public static final int radar_map_seekbar_bg = 2131100359;
    public static final int second_color0 = 2131100383;
    public static final int second_color14 = 2131100384;
    public static final int second_color40 = 2131100385;
    public static final int splash_bg_color_aidot = 2131100394;
    public static final int success_color = 2131100399;
    /**
     * The text_ entries come in base, numbered and disable forms, and each is its own constant;
     * none is derived from another.
     */
    public static final int text_assist_color = 2131100414;
    public static final int text_assist_color50 = 2131100415;
    public static final int text_assist_color60 = 2131100416;
    public static final int text_disable_color = 2131100417;
    public static final int text_second_color = 2131100418;
    public static final int text_second_color50 = 2131100419;
    public static final int text_second_color_disable = 2131100420;
    public static final int text_third_color = 2131100421;
    public static final int translucent_black = 2131100434;
    public static final int warning_color = 2131100472;
    public static final int white16 = 2131100474;
    public static final int white24 = 2131100475;
    public static final int white48 = 2131100476;
    public static final int white64 = 2131100477;
    public static final int white8 = 2131100478;
    public static final int white80 = 2131100479;

    /**
     * Private constructor so the holder cannot be instantiated; only its static fields are read.
     */
    private R$color() {
    }
}
