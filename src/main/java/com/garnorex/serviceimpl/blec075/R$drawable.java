/*
 * Gives names to Android drawable resource IDs so that code in this package can pass them to
 * platform calls that take a drawable ID, such as setting an image or a background, instead of raw
 * numbers. Every member is a public static final int, and the class has no state and no methods.
 * There is no call order to keep: it is only read. All values share the same upper 16 bits. The
 * lower 16 bits rise in declaration order but leave gaps, so no ID may be worked out from another
 * by arithmetic.
 */
package com.garnorex.serviceimpl.blec075;

/**
 * The class is final and has only a private constructor, so it can be neither subclassed nor
 * instantiated. Its fields are its whole contract. The dollar sign is part of the identifier, so
 * references must spell R$drawable exactly.
 */
public final class R$drawable {
  /**
   * Each field is a compile-time constant, so Java copies its value into every class that reads it
   * when that class is compiled. A changed number here has no effect on callers that are already
   * compiled until they are rebuilt. Under the platform's resource ID layout, 0x7f080032 splits
   * into package byte 0x7f, type byte 0x08 and entry 0x0032. Every field below repeats the 0x7f08
   * prefix.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080032;
  
  public static final int abc_action_bar_item_background_material = 0x7f080033;
  
  public static final int abc_btn_borderless_material = 0x7f080034;
  
  public static final int abc_btn_check_material = 0x7f080035;
  
  /**
   * The _anim entry sits directly after its plain partner (0x7f080035 then 0x7f080036). That
   * adjacency is only an effect of alphabetical order. Callers must pick either resource by its
   * name, never by adding one to the other's value.
   */
  public static final int abc_btn_check_material_anim = 0x7f080036;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080037;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080038;
  
  public static final int abc_btn_colored_material = 0x7f080039;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f08003a;
  
  public static final int abc_btn_radio_material = 0x7f08003b;
  
  public static final int abc_btn_radio_material_anim = 0x7f08003c;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08003d;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08003e;
  
  /**
   * The numeric suffixes are part of the names and say nothing about the values. 00001 maps to
   * 0x7f08003f and 00012 to the next entry, 0x7f080040.
   */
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
   * This is the last entry of an unbroken run from 0x0032 to 0x0080. Until this point each field
   * is exactly one above the one before it.
   */
  public static final int abc_vector_test = 0x7f080080;
  
  /**
   * Here the entry index jumps from 0x0080 to 0x0095. The IDs are unique but not dense, so they
   * cannot serve as array indices or be walked by incrementing from one field to the next.
   */
  public static final int ai_chat_effect_favorite_icon = 0x7f080095;
  
  /**
   * Each icon and its _s partner happen to be adjacent (0x95 and 0x96, 0x9b and 0x9c, 0xa0 and
   * 0xa1). The gaps between pairs differ, so code that pairs them must do so by field name.
   */
  public static final int ai_chat_effect_favorite_icon_s = 0x7f080096;
  
  public static final int ai_chat_effect_like_icon = 0x7f08009b;
  
  public static final int ai_chat_effect_like_icon_s = 0x7f08009c;
  
  public static final int ai_chat_effect_unlike_icon = 0x7f0800a0;
  
  public static final int ai_chat_effect_unlike_icon_s = 0x7f0800a1;
  
  public static final int ai_chat_ic_cct_cold = 0x7f0800b1;
  
  public static final int ai_chat_ic_cct_warm = 0x7f0800b2;
  
  public static final int ai_chat_main_tip_close = 0x7f0800b7;
  
  public static final int ai_chat_send_text_icon_n = 0x7f0800ca;
  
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
   * Declarations are alphabetical, and the IDs rise with that order from the first field to the
   * last. This makes a sorted listing easy to scan, but the order means nothing at run time.
   */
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
   * Despite the word color in its name, this ID carries the same 0x08 type byte as every other
   * field here. It must go where a drawable resource is expected, not where a color resource is.
   */
  public static final int device_name_color = 0x7f080187;
  
  /**
   * The value jumps by four from the previous field (0x187 to 0x18b). The gap is another reason
   * never to step between neighbouring fields.
   */
  public static final int device_room_color = 0x7f08018b;
  
  /**
   * The ic_ fields that follow are plain integer constants like the rest. Keeping a suffixed
   * variant such as _low or _video_low in step with its base icon is up to the calling code.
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
  
  /**
   * Like device_name_color, this name does not sound like an image, yet it shares the drawable
   * type byte. Passing it to a call that expects a dimension resource would refer to the wrong
   * resource type.
   */
  public static final int paragraph_space = 0x7f08030d;
  
  /**
   * The index jumps from 0x030d to 0x038a, the widest gap in the class. Ranges of IDs between two
   * named fields are not known to be drawables at all.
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
  
  /**
   * The index moves from 0x03e2 to 0x03fd here, and the next field moves on to 0x041b.
   */
  public static final int upgrade_progressbar_bg = 0x7f0803fd;
  
  /**
   * At 0x7f08041b this is the highest ID in the class. Any value not equal to one of these
   * constants is not a drawable that this class names.
   */
  public static final int video_back_selector = 0x7f08041b;
  
  /**
   * This is the only constructor, and it is private, so not even code in this package can create
   * an instance. No object is needed, because every member is static and is read as
   * R$drawable.name.
   */
  private R$drawable() {}
}
