/*
 * Holds integer identifiers for drawable resources as public static final int constants, the kind
 * of id that Android calls such as Resources.getDrawable or View.setBackgroundResource accept. The
 * class has no state and no behaviour: it is final, it cannot be instantiated, and every field is
 * a compile-time constant read directly by name. No method calls are involved, so there is no call
 * order to keep. Values rise strictly from the first field to the last, so no two names in the
 * class share an id.
 */
package com.garnorex.jsbridge;

/**
 * Only static constants live here, so code reaches them as R$drawable.name and never through an
 * instance; final stops subclasses from adding to or hiding the set.
 */
public final class R$drawable {
    /**
     * Each field is a constant variable in the Java sense, a static final primitive set from a
     * constant expression, so javac copies its value into every class that reads it. Changing a
     * value here without recompiling those classes leaves them holding the old number. The same
     * property lets these names serve as case labels in a switch over an int id.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080032;
    public static final int abc_action_bar_item_background_material = 0x7f080033;
    public static final int abc_btn_borderless_material = 0x7f080034;
    public static final int abc_btn_check_material = 0x7f080035;
    public static final int abc_btn_check_material_anim = 0x7f080036;
    /**
     * Within a run the ids go up by one: abc_btn_check_material is 0x7f080035 and this name
     * follows at 0x7f080037 after abc_btn_check_material_anim at 0x7f080036. The list is not
     * contiguous, though, so adding 1 to an id is not a reliable way to reach the next field
     * listed.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080037;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080038;
    public static final int abc_btn_colored_material = 0x7f080039;
    public static final int abc_btn_default_mtrl_shape = 0x7f08003a;
    public static final int abc_btn_radio_material = 0x7f08003b;
    public static final int abc_btn_radio_material_anim = 0x7f08003c;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003d;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003e;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003f;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080040;
    public static final int abc_cab_background_internal_bg = 0x7f080041;
    public static final int abc_cab_background_top_material = 0x7f080042;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080043;
    public static final int abc_control_background_material = 0x7f080044;
    public static final int abc_dialog_material_background = 0x7f080045;
    public static final int abc_edit_text_material = 0x7f080046;
    public static final int abc_ic_ab_back_material = 0x7f080047;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080048;
    public static final int abc_ic_clear_material = 0x7f080049;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004a;
    public static final int abc_ic_go_search_api_material = 0x7f08004b;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004c;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08004d;
    public static final int abc_ic_menu_overflow_material = 0x7f08004e;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004f;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080050;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080051;
    public static final int abc_ic_search_api_material = 0x7f080052;
    public static final int abc_ic_voice_search_api_material = 0x7f080053;
    public static final int abc_item_background_holo_dark = 0x7f080054;
    public static final int abc_item_background_holo_light = 0x7f080055;
    public static final int abc_list_divider_material = 0x7f080056;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080057;
    public static final int abc_list_focused_holo = 0x7f080058;
    public static final int abc_list_longpressed_holo = 0x7f080059;
    public static final int abc_list_pressed_holo_dark = 0x7f08005a;
    public static final int abc_list_pressed_holo_light = 0x7f08005b;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08005c;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08005d;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08005e;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08005f;
    public static final int abc_list_selector_holo_dark = 0x7f080060;
    public static final int abc_list_selector_holo_light = 0x7f080061;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080062;
    public static final int abc_popup_background_mtrl_mult = 0x7f080063;
    public static final int abc_ratingbar_indicator_material = 0x7f080064;
    public static final int abc_ratingbar_material = 0x7f080065;
    public static final int abc_ratingbar_small_material = 0x7f080066;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080067;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080068;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080069;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08006a;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08006b;
    public static final int abc_seekbar_thumb_material = 0x7f08006c;
    public static final int abc_seekbar_tick_mark_material = 0x7f08006d;
    public static final int abc_seekbar_track_material = 0x7f08006e;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08006f;
    public static final int abc_spinner_textfield_background_material = 0x7f080070;
    public static final int abc_star_black_48dp = 0x7f080071;
    public static final int abc_star_half_black_48dp = 0x7f080072;
    public static final int abc_switch_thumb_material = 0x7f080073;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080074;
    public static final int abc_tab_indicator_material = 0x7f080075;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080076;
    public static final int abc_text_cursor_material = 0x7f080077;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080078;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080079;
    public static final int abc_text_select_handle_right_mtrl = 0x7f08007a;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08007b;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08007c;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08007d;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08007e;
    public static final int abc_textfield_search_material = 0x7f08007f;
    /**
     * This is the last id in the first contiguous run, 0x7f080032 through 0x7f080080. That run
     * holds 0x80 - 0x32 + 1 = 79 values, one for each field on the preceding lines.
     */
    public static final int abc_vector_test = 0x7f080080;
    /**
     * The numbering jumps here from 0x7f080080 to 0x7f080095, which skips 20 values. Code that
     * checks whether an id lies between two of these constants must allow for such holes rather
     * than assume each value in the range has a field.
     */
    public static final int ai_chat_effect_favorite_icon = 0x7f080095;
    public static final int ai_chat_effect_favorite_icon_s = 0x7f080096;
    public static final int ai_chat_effect_like_icon = 0x7f08009b;
    public static final int ai_chat_effect_like_icon_s = 0x7f08009c;
    public static final int ai_chat_effect_unlike_icon = 0x7f0800a0;
    public static final int ai_chat_effect_unlike_icon_s = 0x7f0800a1;
    public static final int ai_chat_ic_cct_cold = 0x7f0800b1;
    public static final int ai_chat_ic_cct_warm = 0x7f0800b2;
    public static final int ai_chat_main_tip_close = 0x7f0800b7;
    /**
     * A gap of 0x0ca - 0x0b7 = 19 separates this id from the one above, so neighbours in the
     * source are not always neighbours in value.
     */
    public static final int ai_chat_send_text_icon_n = 0x7f0800ca;
    public static final int avd_hide_password = 0x7f0800dd;
    public static final int avd_show_password = 0x7f0800de;
    public static final int bg_lds_navigationbar_night = 0x7f0800f9;
    public static final int bg_per_guide_title = 0x7f0800ff;
    public static final int bg_per_guide_window_landscape = 0x7f080100;
    public static final int bg_web_err = 0x7f080111;
    public static final int bg_web_err_tryagain = 0x7f080112;
    public static final int bottom_menu_btn_selector = 0x7f080116;
    public static final int btn_checkbox_checked_mtrl = 0x7f08011e;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08011f;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080120;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080121;
    public static final int btn_radio_off_mtrl = 0x7f080124;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080125;
    public static final int btn_radio_on_mtrl = 0x7f080126;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080127;
    public static final int circle = 0x7f080135;
    public static final int common_nav_btn_back_n = 0x7f08014c;
    public static final int common_nav_btn_back_pre = 0x7f08014d;
    public static final int corner_dialog_bottom_bg = 0x7f080150;
    public static final int corner_dialog_top_bg = 0x7f080151;
    public static final int corner_dialog_white = 0x7f080152;
    public static final int corners_bg = 0x7f080154;
    public static final int corners_bg_grey = 0x7f080158;
    public static final int corners_bg_light_grey = 0x7f080159;
    public static final int corners_bg_press = 0x7f08015a;
    public static final int corners_bg_red = 0x7f08015b;
    public static final int corners_bg_status = 0x7f08015c;
    public static final int corners_bg_tips = 0x7f08015d;
    public static final int design_fab_background = 0x7f080182;
    public static final int design_ic_visibility = 0x7f080183;
    public static final int design_ic_visibility_off = 0x7f080184;
    public static final int design_password_eye = 0x7f080185;
    public static final int design_snackbar_background = 0x7f080186;
    /**
     * Although the name ends in color, this is declared in the same class with the same 0x7f08
     * upper bits as every other field here. It is read the same way as the rest.
     */
    public static final int device_name_color = 0x7f080187;
    public static final int device_room_color = 0x7f08018b;
    public static final int ic_arrow_right = 0x7f0801b9;
    public static final int ic_call_answer = 0x7f0801c1;
    public static final int ic_call_answer_low = 0x7f0801c2;
    public static final int ic_call_answer_video = 0x7f0801c3;
    public static final int ic_call_answer_video_low = 0x7f0801c4;
    public static final int ic_call_decline = 0x7f0801c5;
    public static final int ic_call_decline_low = 0x7f0801c6;
    public static final int ic_close = 0x7f0801cb;
    /**
     * Another large step, from 0x7f0801cb to 0x7f08020d, a difference of 66. The order of fields
     * in the file matches rising value, not the alphabetical order of the names.
     */
    public static final int ic_lds_icon_no_network_close = 0x7f08020d;
    public static final int ic_load_err = 0x7f080229;
    public static final int ic_mtrl_chip_checked_black = 0x7f08022f;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080230;
    public static final int ic_mtrl_chip_close_circle = 0x7f080231;
    public static final int ic_per_album = 0x7f08024b;
    public static final int ic_per_camera = 0x7f08024c;
    public static final int ic_per_mic = 0x7f08024d;
    public static final int ic_selected = 0x7f080257;
    public static final int image_background = 0x7f08028a;
    public static final int launch_image_aidot = 0x7f0802bd;
    public static final int lds_player_shape_c8_white = 0x7f0802c8;
    /**
     * This name sorts after lds_player_shape_c8_white in value, 0x7f0802ca against 0x7f0802c8,
     * even though it does not follow it alphabetically. Anything that depends on field order
     * should use the numeric value, not the name.
     */
    public static final int garnorex_dialog_btn_bg_red = 0x7f0802ca;
    public static final int garnorex_dialog_btn_bg_white = 0x7f0802cb;
    public static final int loading_bg = 0x7f0802d5;
    public static final int loading_icon = 0x7f0802d6;
    public static final int mtrl_tabs_default_indicator = 0x7f0802f6;
    public static final int nav_btn_back_black_n = 0x7f0802f7;
    public static final int navigation_empty_icon = 0x7f0802f8;
    public static final int notification_action_background = 0x7f0802ff;
    public static final int notification_bg = 0x7f080300;
    public static final int notification_bg_low = 0x7f080301;
    public static final int notification_bg_low_normal = 0x7f080302;
    public static final int notification_bg_low_pressed = 0x7f080303;
    public static final int notification_bg_normal = 0x7f080304;
    public static final int notification_bg_normal_pressed = 0x7f080305;
    public static final int notification_icon_background = 0x7f080306;
    public static final int notification_oversize_large_icon_bg = 0x7f080307;
    public static final int notification_template_icon_bg = 0x7f080308;
    public static final int notification_template_icon_low_bg = 0x7f080309;
    public static final int notification_tile_bg = 0x7f08030a;
    public static final int notify_panel_notification_icon_bg = 0x7f08030b;
    public static final int paragraph_space = 0x7f08030d;
    /**
     * The step from 0x7f08030d to 0x7f08038a is the widest in the class, at 125. It is the
     * clearest case of the id space here being sparse.
     */
    public static final int rotate_loading_icon = 0x7f08038a;
    public static final int security_icon_alarm = 0x7f080399;
    public static final int shap_float_view_bg = 0x7f0803b3;
    public static final int slider = 0x7f0803d6;
    public static final int tab_shadow = 0x7f0803db;
    public static final int test_level_drawable = 0x7f0803de;
    public static final int toast_radius = 0x7f0803e0;
    public static final int tooltip_frame_dark = 0x7f0803e1;
    public static final int tooltip_frame_light = 0x7f0803e2;
    public static final int upgrade_progressbar_bg = 0x7f0803fd;
    /**
     * This is the highest value in the class, 0x7f08041b. Together with the lowest, 0x7f080032, it
     * bounds every id declared here, so any int outside that range is not one of these constants.
     */
    public static final int video_back_selector = 0x7f08041b;

    /**
     * The private empty constructor stops any code outside the class from creating an instance.
     * Together with the final modifier it leaves the static fields as the class's whole public
     * surface.
     */
    private R$drawable() {
    }
}
