/*
 * Holds a fixed set of named int constants, one per drawable name, inside a class that can't be
 * instantiated or subclassed, so the values are read only through static field access. Each field
 * is a compile-time constant, so javac copies its value into any class that reads it, and a
 * changed value here takes effect in those classes only after they are recompiled. The values rise
 * strictly in declaration order from the first field to the last, which makes every value
 * distinct, but they leave gaps, so no value should be derived from another by arithmetic.
 */
package com.garnorex.serviceimpl.system;

/**
 * Being final with only a private constructor, the class serves purely as a namespace for the
 * static constants below; its binary name matches the one javac gives a nested class called
 * drawable inside a class called R.
 */
public final class R$drawable {
    /**
     * Private so that no instance can be created outside this class; nothing in the class itself
     * calls it, and there is no instance state to initialise.
     */
    private R$drawable() {
    }

    /**
     * Smallest value in the class; from here through abc_vector_test the 79 fields take 79
     * consecutive values, 2131230770 to 2131230848, so in this block each value is one more than
     * the field before it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230770;

    public static final int abc_action_bar_item_background_material = 2131230771;

    public static final int abc_btn_borderless_material = 2131230772;

    public static final int abc_btn_check_material = 2131230773;

    public static final int abc_btn_check_material_anim = 2131230774;

    /**
     * Because these are constant expressions, they can serve as case labels in a switch over an
     * int, which a non-constant field could not.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230775;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230776;

    public static final int abc_btn_colored_material = 2131230777;

    public static final int abc_btn_default_mtrl_shape = 2131230778;

    public static final int abc_btn_radio_material = 2131230779;

    public static final int abc_btn_radio_material_anim = 2131230780;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230781;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230782;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230783;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230784;

    public static final int abc_cab_background_internal_bg = 2131230785;

    public static final int abc_cab_background_top_material = 2131230786;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230787;

    public static final int abc_control_background_material = 2131230788;

    public static final int abc_dialog_material_background = 2131230789;

    public static final int abc_edit_text_material = 2131230790;

    public static final int abc_ic_ab_back_material = 2131230791;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230792;

    public static final int abc_ic_clear_material = 2131230793;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230794;

    public static final int abc_ic_go_search_api_material = 2131230795;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230796;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230797;

    public static final int abc_ic_menu_overflow_material = 2131230798;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230799;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230800;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230801;

    public static final int abc_ic_search_api_material = 2131230802;

    public static final int abc_ic_voice_search_api_material = 2131230803;

    public static final int abc_item_background_holo_dark = 2131230804;

    public static final int abc_item_background_holo_light = 2131230805;

    public static final int abc_list_divider_material = 2131230806;

    public static final int abc_list_divider_mtrl_alpha = 2131230807;

    public static final int abc_list_focused_holo = 2131230808;

    public static final int abc_list_longpressed_holo = 2131230809;

    public static final int abc_list_pressed_holo_dark = 2131230810;

    public static final int abc_list_pressed_holo_light = 2131230811;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230812;

    public static final int abc_list_selector_background_transition_holo_light = 2131230813;

    public static final int abc_list_selector_disabled_holo_dark = 2131230814;

    public static final int abc_list_selector_disabled_holo_light = 2131230815;

    public static final int abc_list_selector_holo_dark = 2131230816;

    public static final int abc_list_selector_holo_light = 2131230817;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230818;

    public static final int abc_popup_background_mtrl_mult = 2131230819;

    public static final int abc_ratingbar_indicator_material = 2131230820;

    public static final int abc_ratingbar_material = 2131230821;

    public static final int abc_ratingbar_small_material = 2131230822;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230823;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230824;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230825;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230826;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230827;

    public static final int abc_seekbar_thumb_material = 2131230828;

    public static final int abc_seekbar_tick_mark_material = 2131230829;

    public static final int abc_seekbar_track_material = 2131230830;

    public static final int abc_spinner_mtrl_am_alpha = 2131230831;

    public static final int abc_spinner_textfield_background_material = 2131230832;

    public static final int abc_star_black_48dp = 2131230833;

    public static final int abc_star_half_black_48dp = 2131230834;

    public static final int abc_switch_thumb_material = 2131230835;

    public static final int abc_switch_track_mtrl_alpha = 2131230836;

    public static final int abc_tab_indicator_material = 2131230837;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230838;

    public static final int abc_text_cursor_material = 2131230839;

    public static final int abc_text_select_handle_left_mtrl = 2131230840;

    public static final int abc_text_select_handle_middle_mtrl = 2131230841;

    public static final int abc_text_select_handle_right_mtrl = 2131230842;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230843;

    public static final int abc_textfield_default_mtrl_alpha = 2131230844;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230845;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230846;

    public static final int abc_textfield_search_material = 2131230847;

    /**
     * Last value of the consecutive opening run; the next field jumps to 2131230869, a gap of 21,
     * so stepping by one from here would reach values that no field in this class names.
     */
    public static final int abc_vector_test = 2131230848;

    /**
     * Each field ending in _s here takes the value right after its unsuffixed partner, for example
     * 2131230869 and 2131230870, but consecutive pairs are separated by gaps, as 2131230870 to
     * 2131230875 shows.
     */
    public static final int ai_chat_effect_favorite_icon = 2131230869;

    public static final int ai_chat_effect_favorite_icon_s = 2131230870;

    public static final int ai_chat_effect_like_icon = 2131230875;

    public static final int ai_chat_effect_like_icon_s = 2131230876;

    public static final int ai_chat_effect_unlike_icon = 2131230880;

    public static final int ai_chat_effect_unlike_icon_s = 2131230881;

    public static final int ai_chat_ic_cct_cold = 2131230897;

    public static final int ai_chat_ic_cct_warm = 2131230898;

    public static final int ai_chat_main_tip_close = 2131230903;

    public static final int ai_chat_send_text_icon_n = 2131230922;

    /**
     * The two fields here take consecutive values 2131230941 and 2131230942, while the previous
     * field is 2131230922, a gap of 19.
     */
    public static final int avd_hide_password = 2131230941;

    public static final int avd_show_password = 2131230942;

    public static final int bg_circle_back = 2131230958;

    public static final int bg_lds_navigationbar_night = 2131230969;

    public static final int bg_per_guide_title = 2131230975;

    public static final int bg_per_guide_window_landscape = 2131230976;

    public static final int bg_web_err = 2131230993;

    public static final int bg_web_err_tryagain = 2131230994;

    public static final int bottom_menu_btn_selector = 2131230998;

    /**
     * Runs of consecutive values resume in short blocks; these four take 2131231006 to 2131231009,
     * after a jump from 2131230998.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231006;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231007;

    public static final int btn_checkbox_unchecked_mtrl = 2131231008;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231009;

    public static final int btn_radio_off_mtrl = 2131231012;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131231013;

    public static final int btn_radio_on_mtrl = 2131231014;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131231015;

    /**
     * Sits alone between gaps, 2131231015 before it and 2131231052 after, so no neighbouring value
     * in the class can be reached by adding or subtracting one.
     */
    public static final int circle = 2131231029;

    public static final int common_nav_btn_back_n = 2131231052;

    public static final int common_nav_btn_back_pre = 2131231053;

    public static final int corner_dialog_bottom_bg = 2131231056;

    public static final int corner_dialog_top_bg = 2131231057;

    public static final int corner_dialog_white = 2131231058;

    public static final int corners_bg = 2131231060;

    public static final int corners_bg_grey = 2131231064;

    public static final int corners_bg_light_grey = 2131231065;

    public static final int corners_bg_press = 2131231066;

    public static final int corners_bg_red = 2131231067;

    public static final int corners_bg_status = 2131231068;

    public static final int corners_bg_tips = 2131231069;

    /**
     * A gap of 37 separates this value from corners_bg_tips at 2131231069; the five fields from
     * here to device_name_color then run consecutively from 2131231106 to 2131231111.
     */
    public static final int design_fab_background = 2131231106;

    public static final int design_ic_visibility = 2131231107;

    public static final int design_ic_visibility_off = 2131231108;

    public static final int design_password_eye = 2131231109;

    public static final int design_snackbar_background = 2131231110;

    public static final int device_name_color = 2131231111;

    public static final int device_room_color = 2131231115;

    public static final int ic_arrow_right = 2131231161;

    /**
     * The six call-related fields from here take consecutive values 2131231169 to 2131231174.
     */
    public static final int ic_call_answer = 2131231169;

    public static final int ic_call_answer_low = 2131231170;

    public static final int ic_call_answer_video = 2131231171;

    public static final int ic_call_answer_video_low = 2131231172;

    public static final int ic_call_decline = 2131231173;

    public static final int ic_call_decline_low = 2131231174;

    public static final int ic_close = 2131231179;

    public static final int ic_lds_icon_no_network_close = 2131231245;

    public static final int ic_load_err = 2131231273;

    public static final int ic_mtrl_chip_checked_black = 2131231279;

    public static final int ic_mtrl_chip_checked_circle = 2131231280;

    public static final int ic_mtrl_chip_close_circle = 2131231281;

    public static final int ic_navbar_quit = 2131231287;

    public static final int ic_per_album = 2131231307;

    public static final int ic_per_camera = 2131231308;

    public static final int ic_per_mic = 2131231309;

    public static final int ic_selected = 2131231319;

    public static final int image_background = 2131231370;

    public static final int launch_image_aidot = 2131231421;

    public static final int lds_player_shape_c8_white = 2131231432;

    /**
     * Placed after lds_player_shape_c8_white and before loading_bg, so the declaration order is
     * not alphabetical; the values still ascend, 2131231432, 2131231434, 2131231435, 2131231445.
     */
    public static final int garnorex_dialog_btn_bg_red = 2131231434;

    public static final int garnorex_dialog_btn_bg_white = 2131231435;

    public static final int loading_bg = 2131231445;

    public static final int loading_icon = 2131231446;

    public static final int mtrl_tabs_default_indicator = 2131231478;

    public static final int nav_btn_back_black_n = 2131231479;

    public static final int navigation_empty_icon = 2131231480;

    public static final int new_back = 2131231481;

    public static final int new_close = 2131231482;

    /**
     * Begins the longest run after the opening block: the 13 fields from here to
     * notify_panel_notification_icon_bg take 2131231487 to 2131231499 with no gap.
     */
    public static final int notification_action_background = 2131231487;

    public static final int notification_bg = 2131231488;

    public static final int notification_bg_low = 2131231489;

    public static final int notification_bg_low_normal = 2131231490;

    public static final int notification_bg_low_pressed = 2131231491;

    public static final int notification_bg_normal = 2131231492;

    public static final int notification_bg_normal_pressed = 2131231493;

    public static final int notification_icon_background = 2131231494;

    public static final int notification_oversize_large_icon_bg = 2131231495;

    public static final int notification_template_icon_bg = 2131231496;

    public static final int notification_template_icon_low_bg = 2131231497;

    public static final int notification_tile_bg = 2131231498;

    public static final int notify_panel_notification_icon_bg = 2131231499;

    public static final int paragraph_space = 2131231501;

    /**
     * The widest gap in the class comes just before this field, from 2131231501 to 2131231626, a
     * difference of 125.
     */
    public static final int rotate_loading_icon = 2131231626;

    public static final int security_icon_alarm = 2131231641;

    public static final int shap_float_view_bg = 2131231667;

    public static final int slider = 2131231702;

    public static final int tab_shadow = 2131231707;

    public static final int test_level_drawable = 2131231710;

    /**
     * These three take consecutive values 2131231712 to 2131231714, after a gap of two from
     * test_level_drawable at 2131231710.
     */
    public static final int toast_radius = 2131231712;

    public static final int tooltip_frame_dark = 2131231713;

    public static final int tooltip_frame_light = 2131231714;

    public static final int upgrade_progressbar_bg = 2131231741;

    /**
     * Largest value in the class; it is 1001 above the first, so the 181 fields cover only a small
     * share of the 1002 values in that span, and it sits 16251876 below Integer.MAX_VALUE, so
     * every value here is a positive int.
     */
    public static final int video_back_selector = 2131231771;
}
