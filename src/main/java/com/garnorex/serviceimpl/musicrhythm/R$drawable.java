/*
 * Holds named int constants, one per drawable, that other code passes to Android resource lookups
 * instead of writing the raw numbers. Each field is public, static and final, so the class needs
 * no instance or setup and has no state that changes. Names and values both rise together down the
 * listing, but the values skip many numbers between neighbours. Because every field is a
 * compile-time constant, code that reads one has the number copied into it when it is built, so
 * changing a value here does not reach classes that were built earlier.
 */
package com.garnorex.serviceimpl.musicrhythm;

/**
 * Marked final and given only a private constructor, so it can be neither subclassed nor created;
 * it exists only to group the constants. The values are not unique across the app as a rule this
 * class checks; uniqueness among these fields follows only from the literals as written, and no
 * two shown here repeat.
 */
public final class R$drawable {
  /**
   * Lowest value in the class. The next field, abc_action_bar_item_background_material, is
   * 0x7f080033, exactly one higher, and the abc_ block keeps that step of one down to
   * abc_vector_test at 0x7f080080. That makes 0x4f, or 79, steps across the block.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080032;
  
  public static final int abc_action_bar_item_background_material = 0x7f080033;
  
  public static final int abc_btn_borderless_material = 0x7f080034;
  
  public static final int abc_btn_check_material = 0x7f080035;
  
  public static final int abc_btn_check_material_anim = 0x7f080036;
  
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
  
  public static final int abc_vector_test = 0x7f080080;
  
  /**
   * The values jump here from 0x7f080080 to 0x7f080095, a gap of 0x15, or 21, with no field in
   * between. Code that finds one id by adding an offset to another would therefore land on a
   * number that has no name here. Such code only works inside a run that truly steps by one, such
   * as the abc_ block above.
   */
  public static final int ai_chat_effect_favorite_icon = 0x7f080095;
  
  public static final int ai_chat_effect_favorite_icon_s = 0x7f080096;
  
  /**
   * The gap repeats inside this ai_chat_ group. ai_chat_effect_favorite_icon_s is 0x7f080096 and
   * this field is 0x7f08009b, a gap of 5. The _s variants that sit next to their plain names, such
   * as 0x95 and 0x96, happen to differ by one, but that holds only for the pairs as listed.
   */
  public static final int ai_chat_effect_like_icon = 0x7f08009b;
  
  public static final int ai_chat_effect_like_icon_s = 0x7f08009c;
  
  public static final int ai_chat_effect_unlike_icon = 0x7f0800a0;
  
  public static final int ai_chat_effect_unlike_icon_s = 0x7f0800a1;
  
  public static final int ai_chat_ic_cct_cold = 0x7f0800b1;
  
  public static final int ai_chat_ic_cct_warm = 0x7f0800b2;
  
  public static final int ai_chat_main_tip_close = 0x7f0800b7;
  
  public static final int ai_chat_send_text_icon_n = 0x7f0800ca;
  
  /**
   * Name order and value order agree throughout the listing. For example, avd_hide_password at
   * 0x7f0800dd sorts before avd_show_password at 0x7f0800de. A new field placed by name alone may
   * break the rising order of values unless its number is chosen to fit.
   */
  public static final int avd_hide_password = 0x7f0800dd;
  
  public static final int avd_show_password = 0x7f0800de;
  
  public static final int bg_circle_back = 0x7f0800ee;
  
  public static final int bg_lds_navigationbar_night = 0x7f0800f9;
  
  public static final int bg_per_guide_title = 0x7f0800ff;
  
  public static final int bg_per_guide_window_landscape = 0x7f080100;
  
  public static final int bg_web_err = 0x7f080111;
  
  public static final int bg_web_err_tryagain = 0x7f080112;
  
  public static final int bottom_menu_btn_selector = 0x7f080116;
  
  /**
   * The four btn_checkbox_ fields run from 0x7f08011e to 0x7f080121 with no gap. The btn_radio_
   * fields that follow start three higher at 0x7f080124, since 0x122 and 0x123 are skipped.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f08011e;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08011f;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080120;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080121;
  
  public static final int btn_radio_off_mtrl = 0x7f080124;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080125;
  
  public static final int btn_radio_on_mtrl = 0x7f080126;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080127;
  
  /**
   * Single-word names such as circle and slider are kept as they stand. Their values, 0x7f080135
   * and 0x7f0803d6, fall in the same rising order as every other name.
   */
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
  
  /**
   * The design_ fields step by one from 0x7f080182 to 0x7f080186, and device_name_color follows at
   * 0x7f080187. The next field, device_room_color, is 0x7f08018b, so a gap opens between two names
   * that share a prefix.
   */
  public static final int design_fab_background = 0x7f080182;
  
  public static final int design_ic_visibility = 0x7f080183;
  
  public static final int design_ic_visibility_off = 0x7f080184;
  
  public static final int design_password_eye = 0x7f080185;
  
  public static final int design_snackbar_background = 0x7f080186;
  
  public static final int device_name_color = 0x7f080187;
  
  public static final int device_room_color = 0x7f08018b;
  
  /**
   * The ic_ group is the widest stretch here. It starts at 0x7f0801b9 and ends at ic_selected,
   * 0x7f080257, a span of 0x9e, or 158, yet only nineteen fields fall inside it. Most numbers in
   * that range have no constant in this class.
   */
  public static final int ic_arrow_right = 0x7f0801b9;
  
  public static final int ic_call_answer = 0x7f0801c1;
  
  public static final int ic_call_answer_low = 0x7f0801c2;
  
  public static final int ic_call_answer_video = 0x7f0801c3;
  
  public static final int ic_call_answer_video_low = 0x7f0801c4;
  
  public static final int ic_call_decline = 0x7f0801c5;
  
  public static final int ic_call_decline_low = 0x7f0801c6;
  
  public static final int ic_close = 0x7f0801cb;
  
  public static final int ic_lds_icon_no_network_close = 0x7f08020d;
  
  public static final int ic_load_err = 0x7f080229;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f08022f;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f080230;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f080231;
  
  public static final int ic_navbar_quit = 0x7f080237;
  
  public static final int ic_per_album = 0x7f08024b;
  
  public static final int ic_per_camera = 0x7f08024c;
  
  public static final int ic_per_mic = 0x7f08024d;
  
  public static final int ic_selected = 0x7f080257;
  
  public static final int image_background = 0x7f08028a;
  
  public static final int launch_image_aidot = 0x7f0802bd;
  
  public static final int lds_player_shape_c8_white = 0x7f0802c8;
  
  public static final int garnorex_dialog_btn_bg_red = 0x7f0802ca;
  
  public static final int garnorex_dialog_btn_bg_white = 0x7f0802cb;
  
  public static final int loading_bg = 0x7f0802d5;
  
  public static final int loading_icon = 0x7f0802d6;
  
  public static final int mtrl_tabs_default_indicator = 0x7f0802f6;
  
  public static final int nav_btn_back_black_n = 0x7f0802f7;
  
  public static final int navigation_empty_icon = 0x7f0802f8;
  
  public static final int new_back = 0x7f0802f9;
  
  public static final int new_close = 0x7f0802fa;
  
  /**
   * From notification_action_background at 0x7f0802ff through notify_panel_notification_icon_bg at
   * 0x7f08030b the values step by one. That gives thirteen fields in a row with no gap, so this is
   * one of the runs where adding an offset stays on named values.
   */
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
   * After paragraph_space at 0x7f08030d the next value is 0x7f08038a, a jump of 0x7d, or 125. This
   * is the largest gap between neighbouring fields in the class.
   */
  public static final int rotate_loading_icon = 0x7f08038a;
  
  public static final int security_icon_alarm = 0x7f080399;
  
  public static final int shap_float_view_bg = 0x7f0803b3;
  
  public static final int slider = 0x7f0803d6;
  
  public static final int tab_shadow = 0x7f0803db;
  
  /**
   * Being static final ints set from literals, these can serve as case labels in a switch over a
   * resource id. That would not compile if the fields were not final.
   */
  public static final int test_level_drawable = 0x7f0803de;
  
  public static final int toast_radius = 0x7f0803e0;
  
  public static final int tooltip_frame_dark = 0x7f0803e1;
  
  public static final int tooltip_frame_light = 0x7f0803e2;
  
  /**
   * Highest values come last. upgrade_progressbar_bg is 0x7f0803fd and video_back_selector is
   * 0x7f08041b, so any field added after them by name would need a value above 0x7f08041b to keep
   * the order.
   */
  public static final int upgrade_progressbar_bg = 0x7f0803fd;
  
  public static final int video_back_selector = 0x7f08041b;
  
  /**
   * Private and empty so that no instance can be made. Code outside the class can only read the
   * static fields through the class name.
   */
  private R$drawable() {}
}
