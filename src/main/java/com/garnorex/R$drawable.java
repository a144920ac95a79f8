/*
 * Binds a fixed set of names to int values, and every value shown starts with 0x7f08 in its high
 * sixteen bits. Other code reads them as static fields. Two forms are mixed. Most fields carry a
 * literal at their declaration, which makes them constant variables that javac copies into each
 * class that reads them. The rest are declared blank and get their value in the static block, so
 * readers fetch those at run time and initialize this class on first access. The class keeps no
 * state beyond these fields and has no methods, and its private constructor stops outside code
 * from creating an instance.
 */
package com.garnorex;

/**
 * The '$' is part of this top-level class's own name, so its class file is
 * com/garnorex/R$drawable.class. That is the same binary name a member type called drawable nested
 * in a class R of this package would get, so the package must not also declare such a nested type
 * or the two class files would collide. Being final, the class cannot be subclassed, so no subtype
 * can declare fields that hide these names.
 */
public final class R$drawable {
  /**
   * The initializer is a constant expression, so javac writes 0x7f080032 (2131230770 in decimal,
   * which is how it shows when printed as an int) straight into each compiled reader. A reader
   * compiled before a change here keeps the old number until it is recompiled. The same holds for
   * every field in this class declared with a literal.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080032;

  /**
   * A field whose value is a literal at its declaration, like this one, can serve as a switch case
   * label or an annotation element value. The blank finals assigned in the static block cannot,
   * because they are not constant variables.
   */
  public static final int abc_action_bar_item_background_material = 0x7f080033;

  /**
   * From abc_ab_share_pack_mtrl_alpha down to abc_vector_test, the values climb by one per field.
   * There are 79 fields from 0x7f080032 to 0x7f080080, and 0x80 minus 0x32 is 78 steps, so that
   * run has no gaps.
   */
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

  /**
   * This is the last field of the unbroken run. The next value, 0x7f080095, skips 0x7f080081
   * through 0x7f080094, which is twenty values held by no field in this class. The lowest value
   * set in the static block is 0x7f0800e4, well above that range.
   */
  public static final int abc_vector_test = 0x7f080080;

  /**
   * From here the values step unevenly: 0x7f080095 and 0x7f080096, then 0x7f08009b. Each field
   * holds its own literal and nothing is computed from its neighbours, so a field can be added or
   * dropped without changing any other value.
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

  public static final int ai_chat_send_text_icon_n = 0x7f0800ca;

  public static final int ai_desc = 0x7f0800d1;

  public static final int ai_mark_item_obj_bg = 0x7f0800d3;

  public static final int alarm_dialog_bg = 0x7f0800d4;

  public static final int album_empty = 0x7f0800d5;

  public static final int album_time_bg = 0x7f0800d6;

  public static final int avd_hide_password = 0x7f0800dd;

  public static final int avd_show_password = 0x7f0800de;

  public static final int background_white_3dp_corner = 0x7f0800df;

  /**
   * This field is declared without a value, so it is not a constant variable. javac leaves a field
   * read in each reader instead of copying the number, and the static block must assign it exactly
   * once or the class does not compile. The first such read from another class initializes this
   * class and runs the static block, so the reader gets 0x7f0800e4 (2131230948) rather than the
   * default 0.
   */
  public static final int bg_analyse_result_app_wifi;

  /**
   * This field and the three below it get 0x7f0800e5 through 0x7f0800e8 in the static block. As
   * non-constant fields they cannot appear as switch case labels, so code that branches on them
   * has to compare with == or look them up instead.
   */
  public static final int bg_analyse_result_app_wifi_cloud;

  public static final int bg_analyse_result_device_wifi;

  public static final int bg_analyse_result_device_wifi_cloud;

  public static final int bg_analyse_result_device_wifi_weak;

  /**
   * bg_button_selector's 0x7f0800ed follows the 0x7f0800e8 assigned in the static block, so the
   * numbers form one ascending sequence across both declaration forms. The values 0x7f0800e9
   * through 0x7f0800ec are held by no field here.
   */
  public static final int bg_button_selector = 0x7f0800ed;

  public static final int bg_circle_back = 0x7f0800ee;

  public static final int bg_dirct_ctrl = 0x7f0800ef;

  public static final int bg_download_progress = 0x7f0800f0;

  public static final int bg_grid_view = 0x7f0800f4;

  public static final int bg_hd_switch = 0x7f0800f5;

  public static final int bg_lds_navigationbar_night = 0x7f0800f9;

  public static final int bg_light_seekbar = 0x7f0800fa;

  public static final int bg_light_seekbar_default = 0x7f0800fb;

  public static final int bg_per_guide_title = 0x7f0800ff;

  public static final int bg_per_guide_window_landscape = 0x7f080100;

  public static final int bg_play = 0x7f080101;

  /**
   * bg_player_bottom receives 0x7f080102 in the static block, one above bg_play's 0x7f080101, and
   * the next field jumps to 0x7f080108. A blank final can sit in the middle of a run of constants
   * without changing their values, because each one is written out on its own.
   */
  public static final int bg_player_bottom;

  public static final int bg_sdcard_radar_expand = 0x7f080108;

  public static final int bg_shape_product_recommend = 0x7f080109;

  public static final int bg_shape_product_trialpackage = 0x7f08010a;

  public static final int bg_speak_pop = 0x7f08010b;

  /**
   * bg_title becomes 0x7f08010c, filling the slot between 0x7f08010b above and 0x7f08010d below.
   * Equal ints are equal under ==, so a field added anywhere here must not reuse a value another
   * field already holds, or code that tells the two apart by value would see them as one.
   */
  public static final int bg_title;

  public static final int bg_tv_dot = 0x7f08010d;

  public static final int bg_tv_dot_theme = 0x7f08010e;

  public static final int bg_ver_light_ctrl = 0x7f08010f;

  public static final int bg_ver_live_ctrl = 0x7f080110;

  public static final int bg_web_err = 0x7f080111;

  public static final int bg_web_err_tryagain = 0x7f080112;

  public static final int black_border_bg = 0x7f080113;

  public static final int bottom_menu_btn_selector = 0x7f080116;

  public static final int breath_drawable = 0x7f080117;

  public static final int brvah_sample_footer_loading = 0x7f080118;

  public static final int brvah_sample_footer_loading_progress = 0x7f080119;

  public static final int btn_bg_green = 0x7f08011c;

  public static final int btn_checkbox_checked_mtrl = 0x7f08011e;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08011f;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f080120;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080121;

  public static final int btn_radio_off_mtrl = 0x7f080124;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080125;

  public static final int btn_radio_on_mtrl = 0x7f080126;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080127;

  public static final int btn_sdcard_radar_collpose = 0x7f080128;

  public static final int btn_sdcard_radar_expand = 0x7f080129;

  public static final int button_bg = 0x7f08012a;

  public static final int capture_btn = 0x7f08012b;

  public static final int capture_btn_press = 0x7f08012c;

  public static final int capture_btn_selector = 0x7f08012d;

  /**
   * The value jumps from capture_btn_selector's 0x7f08012d to 0x7f080135 here. No field holds the
   * seven values between them.
   */
  public static final int circle = 0x7f080135;

  public static final int common_close_bfc5c9 = 0x7f080138;

  public static final int common_nav_btn_back_n = 0x7f08014c;

  public static final int common_nav_btn_back_pre = 0x7f08014d;

  public static final int control_bg = 0x7f08014e;

  public static final int corner_dialog_bottom_bg = 0x7f080150;

  public static final int corner_dialog_top_bg = 0x7f080151;

  public static final int corner_dialog_white = 0x7f080152;

  public static final int corners_bg = 0x7f080154;

  public static final int corners_bg_control = 0x7f080155;

  public static final int corners_bg_green = 0x7f080156;

  public static final int corners_bg_green_line = 0x7f080157;

  public static final int corners_bg_grey = 0x7f080158;

  public static final int corners_bg_light_grey = 0x7f080159;

  public static final int corners_bg_press = 0x7f08015a;

  public static final int corners_bg_red = 0x7f08015b;

  public static final int corners_bg_status = 0x7f08015c;

  public static final int corners_bg_tips = 0x7f08015d;

  public static final int date_bg = 0x7f080179;

  public static final int date_dialog_bg = 0x7f08017a;

  public static final int date_dialog_title_bg = 0x7f08017b;

  public static final int default_radar_large_bg = 0x7f08017c;

  public static final int default_radar_large_square_bg = 0x7f08017d;

  /**
   * Assigned 0x7f08017e in the static block, this sits between default_radar_large_square_bg's
   * 0x7f08017d and default_radar_small_bg's 0x7f08017f. The same pattern repeats a few lines down,
   * where default_radar_small_square_full_bg takes 0x7f080181 between 0x7f080180 and 0x7f080182.
   */
  public static final int default_radar_large_square_full_bg;

  public static final int default_radar_small_bg = 0x7f08017f;

  public static final int default_radar_small_square_bg = 0x7f080180;

  public static final int default_radar_small_square_full_bg;

  public static final int design_fab_background = 0x7f080182;

  public static final int design_ic_visibility = 0x7f080183;

  public static final int design_ic_visibility_off = 0x7f080184;

  public static final int design_password_eye = 0x7f080185;

  public static final int design_snackbar_background = 0x7f080186;

  public static final int device_name_color = 0x7f080187;

  public static final int device_room_color = 0x7f08018b;

  public static final int dialog_ic_onoff_selector = 0x7f08018c;

  public static final int dialog_label_text_tv = 0x7f08018d;

  public static final int dialog_label_tv = 0x7f08018e;

  public static final int dialog_light_off = 0x7f08018f;

  public static final int dialog_light_on = 0x7f080190;

  /**
   * empty_camera takes 0x7f080196 from the static block, and energy_low_battery below holds
   * 0x7f080197 as a constant. A reader of the first goes through this class at run time, while a
   * reader of the second gets 2131231127 copied into its own code.
   */
  public static final int empty_camera;

  public static final int energy_low_battery = 0x7f080197;

  public static final int footprint_human_left;

  public static final int footprint_human_right;

  public static final int full_screen_selector = 0x7f08019e;

  public static final int green_status_bg = 0x7f0801a6;

  public static final int ic_aidot_new_tool_icon_svg_checkbox_selected = 0x7f0801b1;

  public static final int ic_aidot_new_tool_icon_svg_checkbox_unselected = 0x7f0801b2;

  /**
   * ic_alarm through ic_album_disable take 0x7f0801b3 through 0x7f0801b7 from the static block.
   * ic_album_empty then continues at 0x7f0801b8 as an inline constant, so five run-time values and
   * one constant form a contiguous block.
   */
  public static final int ic_alarm;

  public static final int ic_alarm_disable;

  public static final int ic_alarming;

  public static final int ic_album;

  public static final int ic_album_disable;

  public static final int ic_album_empty = 0x7f0801b8;

  public static final int ic_arrow_right = 0x7f0801b9;

  public static final int ic_arrow_up = 0x7f0801ba;

  public static final int ic_arrow_up_vec = 0x7f0801bb;

  public static final int ic_back = 0x7f0801be;

  public static final int ic_brightness_strong = 0x7f0801bf;

  public static final int ic_brightness_weak = 0x7f0801c0;

  public static final int ic_call_answer = 0x7f0801c1;

  public static final int ic_call_answer_low = 0x7f0801c2;

  public static final int ic_call_answer_video = 0x7f0801c3;

  public static final int ic_call_answer_video_low = 0x7f0801c4;

  public static final int ic_call_decline = 0x7f0801c5;

  public static final int ic_call_decline_low = 0x7f0801c6;

  public static final int ic_checkbox_selected = 0x7f0801c7;

  public static final int ic_checkbox_unselected = 0x7f0801c8;

  public static final int ic_checkbox_unselected_sd = 0x7f0801c9;

  public static final int ic_clock_black_24dp = 0x7f0801ca;

  public static final int ic_close = 0x7f0801cb;

  /**
   * ic_close_white is assigned 0x7f0801cc, exactly between ic_close's 0x7f0801cb and
   * ic_cloud_down's 0x7f0801cd. Moving it into the constant form would change only how readers
   * obtain it, not the value they see.
   */
  public static final int ic_close_white;

  public static final int ic_cloud_down = 0x7f0801cd;

  public static final int ic_common_icon_back = 0x7f0801cf;

  public static final int ic_common_icon_edit = 0x7f0801d0;

  public static final int ic_control_down = 0x7f0801d2;

  public static final int ic_control_down_pressed = 0x7f0801d3;

  public static final int ic_control_down_selector = 0x7f0801d4;

  public static final int ic_control_left = 0x7f0801d5;

  public static final int ic_control_left_pressed = 0x7f0801d6;

  public static final int ic_control_left_selector = 0x7f0801d7;

  public static final int ic_control_right = 0x7f0801d8;

  public static final int ic_control_right_pressed = 0x7f0801d9;

  public static final int ic_control_right_selector = 0x7f0801da;

  public static final int ic_control_up = 0x7f0801db;

  public static final int ic_control_up_pressed = 0x7f0801dc;

  public static final int ic_control_up_selector = 0x7f0801dd;

  public static final int ic_delete_selector = 0x7f0801de;

  public static final int ic_down = 0x7f0801e0;

  public static final int ic_download_d = 0x7f0801e1;

  public static final int ic_download_n = 0x7f0801e2;

  public static final int ic_download_selector = 0x7f0801e3;

  public static final int ic_dp_close = 0x7f0801e4;

  public static final int ic_drag = 0x7f0801e5;

  public static final int ic_edit = 0x7f0801e6;

  public static final int ic_electric_charging = 0x7f0801e7;

  public static final int ic_electric_low = 0x7f0801e8;

  public static final int ic_empty_page_no_device = 0x7f0801e9;

  public static final int ic_enter = 0x7f0801ea;

  public static final int ic_events_icon_after;

  public static final int ic_events_icon_after_disable;

  public static final int ic_events_icon_before = 0x7f0801ed;

  public static final int ic_events_icon_before_disable = 0x7f0801ee;

  public static final int ic_events_icon_doubt = 0x7f0801ef;

  public static final int ic_events_icon_doubt_black = 0x7f0801f0;

  public static final int ic_events_icon_doubt_gray = 0x7f0801f1;

  public static final int ic_events_icon_doubt_white;

  public static final int ic_events_icon_exc = 0x7f0801f3;

  public static final int ic_events_icon_feedback01;

  public static final int ic_events_icon_feedback02;

  public static final int ic_events_icon_filter = 0x7f0801f6;

  public static final int ic_events_icon_next = 0x7f0801f7;

  public static final int ic_events_more = 0x7f0801f8;

  public static final int ic_filter;

  public static final int ic_filter_selected;

  /**
   * The three ic_focus fields get 0x7f0801fc, 0x7f0801fd and 0x7f0801fe at class initialization.
   * ic_focus_selector below is a constant 0x7f0801ff (2131231231), which javac writes into its
   * readers, so only the selector's readers keep working from their own copy if the class changes
   * without them being recompiled.
   */
  public static final int ic_focus_d;

  public static final int ic_focus_n;

  public static final int ic_focus_s;

  public static final int ic_focus_selector = 0x7f0801ff;

  public static final int ic_fullscreen;

  public static final int ic_icon_ai;

  public static final int ic_ipc_icon_pause_n = 0x7f080206;

  public static final int ic_keyboard_black_24dp = 0x7f080207;

  public static final int ic_last = 0x7f080208;

  /**
   * These four fields are assigned 0x7f080209 through 0x7f08020c in the static block, and
   * ic_lds_icon_no_network_close continues at 0x7f08020d as a constant.
   */
  public static final int ic_lds_door_bell_icon_hang_off;

  public static final int ic_lds_door_bell_icon_hang_on;

  public static final int ic_lds_door_bell_icon_mic_off;

  public static final int ic_lds_door_bell_icon_mic_on;

  public static final int ic_lds_icon_no_network_close = 0x7f08020d;

  public static final int ic_light;

  public static final int ic_light_disable;

  public static final int ic_live_alarm;

  public static final int ic_live_help;

  public static final int ic_live_help_white;

  public static final int ic_live_icon_album_n = 0x7f080214;

  public static final int ic_live_icon_delete_d = 0x7f080215;

  public static final int ic_live_icon_delete_n = 0x7f080216;

  public static final int ic_live_icon_min;

  public static final int ic_live_icon_record_n = 0x7f080218;

  public static final int ic_live_icon_share_d = 0x7f080219;

  public static final int ic_live_icon_share_n = 0x7f08021a;

  public static final int ic_live_icon_snap_disable = 0x7f08021b;

  public static final int ic_live_icon_snap_n = 0x7f08021c;

  public static final int ic_live_icon_sound = 0x7f08021d;

  public static final int ic_live_icon_stop = 0x7f08021e;

  public static final int ic_live_icon_upgrade = 0x7f08021f;

  public static final int ic_live_light;

  public static final int ic_live_ptz_arrow;

  public static final int ic_live_rec_white;

  public static final int ic_live_record;

  public static final int ic_live_speak_full;

  public static final int ic_live_speak_half;

  public static final int ic_live_tracking;

  public static final int ic_live_wide;

  public static final int ic_live_wide_min;

  public static final int ic_load_err = 0x7f080229;

  public static final int ic_mtrl_checked_circle = 0x7f08022e;

  public static final int ic_mtrl_chip_checked_black = 0x7f08022f;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080230;

  public static final int ic_mtrl_chip_close_circle = 0x7f080231;

  public static final int ic_mulit_view;

  public static final int ic_mulit_view_disable;

  public static final int ic_nav_btn_back_black_n = 0x7f080235;

  public static final int ic_navbar_quit = 0x7f080237;

  public static final int ic_navigator_down;

  public static final int ic_navigator_up;

  public static final int ic_next = 0x7f08023a;

  public static final int ic_onoff = 0x7f08023c;

  public static final int ic_onoff_disable;

  public static final int ic_onoff_n;

  public static final int ic_onoff_s;

  public static final int ic_onoff_u = 0x7f080240;

  public static final int ic_onoff_white = 0x7f080241;

  public static final int ic_path;

  public static final int ic_path_disable;

  public static final int ic_path_n;

  public static final int ic_path_on;

  public static final int ic_path_s;

  public static final int ic_pause_n = 0x7f08024a;

  public static final int ic_per_album = 0x7f08024b;

  public static final int ic_per_camera = 0x7f08024c;

  public static final int ic_per_mic = 0x7f08024d;

  public static final int ic_play = 0x7f08024e;

  public static final int ic_record;

  public static final int ic_record_disable;

  public static final int ic_record_selector;

  public static final int ic_reorder = 0x7f080252;

  public static final int ic_sd_icon_continue;

  public static final int ic_sd_icon_event;

  public static final int ic_sdcard;

  public static final int ic_sdcard_disable;

  public static final int ic_selected = 0x7f080257;

  public static final int ic_setting = 0x7f080258;

  public static final int ic_setting_disable = 0x7f080259;

  public static final int ic_setting_selector = 0x7f08025a;

  public static final int ic_share_selector = 0x7f08025b;

  public static final int ic_signal_test_wifi;

  public static final int ic_silence;

  public static final int ic_snap;

  public static final int ic_snap_disable;

  public static final int ic_snap_selector = 0x7f080261;

  public static final int ic_speak_full;

  public static final int ic_speak_full_disable;

  public static final int ic_speak_half;

  public static final int ic_speak_half_disable;

  public static final int ic_tab_event_selector;

  public static final int ic_tab_events_n = 0x7f080267;

  public static final int ic_tab_events_s = 0x7f080268;

  public static final int ic_tab_live_n = 0x7f080269;

  public static final int ic_tab_live_s = 0x7f08026a;

  public static final int ic_tab_live_selector;

  public static final int ic_tracking;

  public static final int ic_tracking_disable;

  public static final int ic_unavailable = 0x7f080273;

  public static final int ic_voice;

  public static final int ic_wifi_great;

  public static final int ic_wifi_medium;

  public static final int ic_wifi_poor;

  public static final int ic_wifi_very_poor;

  public static final int icon_alarm_n_black = 0x7f08027c;

  public static final int icon_checkbox_off = 0x7f08027e;

  public static final int icon_checkbox_off_null = 0x7f08027f;

  public static final int icon_checkbox_on = 0x7f080280;

  public static final int icon_checkbox_selected = 0x7f080281;

  public static final int icon_checkbox_unselected = 0x7f080282;

  public static final int icon_cloud_failure = 0x7f080284;

  public static final int icon_del_default = 0x7f080285;

  public static final int icon_drag_sorting_n = 0x7f080288;

  public static final int image_background = 0x7f08028a;

  public static final int img_analyse_success;

  public static final int img_bg = 0x7f08028d;

  public static final int img_wifi_poor;

  public static final int img_wifi_weak;

  /**
   * ipc_btn_play_n is 0x7f080294. ipc_connection_test receives 0x7f080295 in the static block, and
   * ipc_holder jumps to 0x7f080297, so 0x7f080296 is held by no field.
   */
  public static final int ipc_btn_play_n = 0x7f080294;

  public static final int ipc_connection_test;

  public static final int ipc_holder = 0x7f080297;

  public static final int ipc_icon_full_screen_d = 0x7f080298;

  public static final int ipc_icon_full_screen_n = 0x7f080299;

  public static final int ipc_icon_full_screen_p = 0x7f08029a;

  public static final int ipc_icon_pause_n = 0x7f08029b;

  public static final int ipc_icon_pause_p = 0x7f08029c;

  public static final int ipc_icon_play_n = 0x7f08029d;

  public static final int ipc_icon_play_p = 0x7f08029e;

  public static final int ipc_icon_record_d = 0x7f08029f;

  public static final int ipc_icon_record_n = 0x7f0802a0;

  public static final int ipc_icon_record_s = 0x7f0802a1;

  public static final int ipc_icon_screen_d = 0x7f0802a2;

  public static final int ipc_icon_screen_n = 0x7f0802a3;

  public static final int ipc_icon_screen_p = 0x7f0802a4;

  public static final int ipc_icon_share = 0x7f0802a5;

  public static final int ipc_icon_sleep = 0x7f0802a6;

  public static final int ipc_icon_sound_null_d = 0x7f0802a7;

  public static final int ipc_icon_sound_null_n = 0x7f0802a8;

  public static final int ipc_icon_sound_up_d = 0x7f0802a9;

  public static final int ipc_icon_sound_up_n = 0x7f0802aa;

  public static final int ipc_icon_talk_d = 0x7f0802ab;

  public static final int ipc_icon_talk_n = 0x7f0802ac;

  public static final int ipc_icon_talk_p = 0x7f0802ad;

  public static final int ipc_splicing_scale = 0x7f0802af;

  public static final int item_event_video_status_tag = 0x7f0802b4;

  public static final int land_video_capture_selector = 0x7f0802b5;

  public static final int land_video_rec_selector = 0x7f0802b6;

  public static final int launch_image_aidot = 0x7f0802bd;

  public static final int lds_cloud_play_back_events_share = 0x7f0802c2;

  public static final int lds_door_bell_bg_black_cycle;

  public static final int lds_door_bell_bg_green_cycle;

  public static final int lds_door_bell_bg_red_cycle;

  public static final int lds_door_bell_bg_white_cycle;

  public static final int lds_ipc_door_bell_default_avator = 0x7f0802c7;

  public static final int lds_player_shape_c8_white = 0x7f0802c8;

  public static final int garnorex_dialog_btn_bg_red = 0x7f0802ca;

  public static final int garnorex_dialog_btn_bg_white = 0x7f0802cb;

  public static final int life_elder = 0x7f0802cc;

  public static final int life_pet = 0x7f0802cd;

  public static final int life_timealbum = 0x7f0802ce;

  public static final int light_seekbar_thumb = 0x7f0802d1;

  public static final int live_icon_stop = 0x7f0802d4;

  public static final int loading_bg = 0x7f0802d5;

  public static final int loading_icon = 0x7f0802d6;

  public static final int loading_orange = 0x7f0802d7;

  public static final int logo = 0x7f0802dc;

  public static final int mark_background = 0x7f0802e0;

  public static final int material_cursor_drawable = 0x7f0802e2;

  public static final int material_ic_calendar_black_24dp = 0x7f0802e3;

  public static final int material_ic_clear_black_24dp = 0x7f0802e4;

  public static final int material_ic_edit_black_24dp = 0x7f0802e5;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802e6;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802e7;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802e8;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802e9;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802ea;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802eb;

  public static final int mtrl_dialog_background = 0x7f0802ed;

  public static final int mtrl_dropdown_arrow = 0x7f0802ee;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0802ef;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0802f0;

  public static final int mtrl_ic_cancel = 0x7f0802f1;

  public static final int mtrl_ic_error = 0x7f0802f2;

  public static final int mtrl_navigation_bar_item_background = 0x7f0802f3;

  public static final int mtrl_popupmenu_background = 0x7f0802f4;

  public static final int mtrl_popupmenu_background_dark = 0x7f0802f5;

  public static final int mtrl_tabs_default_indicator = 0x7f0802f6;

  public static final int nav_btn_back_black_n = 0x7f0802f7;

  public static final int navigation_empty_icon = 0x7f0802f8;

  public static final int new_back = 0x7f0802f9;

  public static final int new_close = 0x7f0802fa;

  /**
   * no_events, no_events_filter and no_sdcard01 take 0x7f0802fb, 0x7f0802fc and 0x7f0802fd at
   * class initialization. notification_action_background resumes the constants at 0x7f0802ff.
   */
  public static final int no_events;

  public static final int no_events_filter;

  public static final int no_sdcard01;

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

  public static final int offline = 0x7f08030c;

  public static final int paragraph_space = 0x7f08030d;

  /**
   * path_introduce_gif gets 0x7f08030f, and the next field, player_small_navigation_window_bg,
   * holds 0x7f080364. That leaves 0x364 minus 0x30f minus 1, which is 868 minus 783 minus 1 = 84
   * values with no field here.
   */
  public static final int path_introduce_gif;

  public static final int player_small_navigation_window_bg = 0x7f080364;

  public static final int player_small_navigation_window_inner_bg = 0x7f080365;

  public static final int player_small_radar_window_bg;

  public static final int player_small_radar_window_inner_bg;

  public static final int player_thumb = 0x7f080368;

  public static final int pointer = 0x7f080369;

  public static final int pop_border_bg = 0x7f08036a;

  public static final int progress_horizontal = 0x7f08036b;

  public static final int ptzview_feedback_down = 0x7f08036c;

  public static final int ptzview_feedback_left = 0x7f08036d;

  public static final int ptzview_feedback_right = 0x7f08036e;

  public static final int ptzview_feedback_up = 0x7f08036f;

  public static final int radar_left_pir_color_bg = 0x7f08037b;

  public static final int radar_right_pir_color_bg = 0x7f08037c;

  public static final int radio_selected_wode = 0x7f08037f;

  public static final int radio_unselected = 0x7f080381;

  public static final int rec_stop_btn = 0x7f080385;

  public static final int red_sold_round_gay = 0x7f080386;

  public static final int red_sold_round_sel = 0x7f080387;

  public static final int ripple_bg = 0x7f080389;

  public static final int rotate_loading_icon = 0x7f08038a;

  public static final int rsb_default_thumb;

  public static final int sd_error1;

  public static final int sd_error2;

  public static final int sd_error3;

  public static final int sd_formatting;

  public static final int sd_play_pause_selector = 0x7f080392;

  /**
   * The four security_event_item fields receive 0x7f080395 through 0x7f080398 in the static block.
   * security_icon_alarm follows at 0x7f080399 as an inline constant.
   */
  public static final int security_event_item_bg_select;

  public static final int security_event_item_bg_unselect;

  public static final int security_event_item_icon_event_default_bg;

  public static final int security_event_item_icon_event_selected_bg;

  public static final int security_icon_alarm = 0x7f080399;

  public static final int seekbar_second_shape = 0x7f0803a2;

  public static final int selected_background = 0x7f0803a4;

  public static final int selected_background_custom = 0x7f0803a5;

  public static final int selected_border_bg;

  public static final int selector_album_checkbox = 0x7f0803a7;

  public static final int selector_album_checkbox_aidot = 0x7f0803a8;

  public static final int selector_album_checkbox_all = 0x7f0803a9;

  public static final int selector_album_checkbox_all_aidot = 0x7f0803aa;

  public static final int selector_events_tab = 0x7f0803ab;

  public static final int selector_radiobutton = 0x7f0803ac;

  public static final int selector_sd_list_checkbox = 0x7f0803ad;

  public static final int shap_float_view_bg = 0x7f0803b3;

  public static final int shape_breath = 0x7f0803b4;

  public static final int shape_c10_all = 0x7f0803b5;

  public static final int shape_c11_white_2px = 0x7f0803b6;

  public static final int shape_c12_all = 0x7f0803b7;

  /**
   * shape_c12_disable and shape_c12_enable become 0x7f0803b8 and 0x7f0803b9 at class
   * initialization. shape_c12_enable_alarm is the constant 0x7f0803ba, so it can be a switch case
   * label and the two above cannot.
   */
  public static final int shape_c12_disable;

  public static final int shape_c12_enable;

  public static final int shape_c12_enable_alarm = 0x7f0803ba;

  public static final int shape_c12_events_bg = 0x7f0803bb;

  public static final int shape_c12_white = 0x7f0803bc;

  public static final int shape_c16_all = 0x7f0803bd;

  public static final int shape_c16_tab_bg = 0x7f0803be;

  public static final int shape_c20_all = 0x7f0803bf;

  public static final int shape_c2_all = 0x7f0803c0;

  public static final int shape_c4_all;

  public static final int shape_c4_btn_redeem = 0x7f0803c2;

  public static final int shape_c6_btn_yes = 0x7f0803c3;

  public static final int shape_c6_selected = 0x7f0803c4;

  public static final int shape_c6_unselected = 0x7f0803c5;

  public static final int shape_c8_all = 0x7f0803c6;

  public static final int shape_c8_black = 0x7f0803c7;

  public static final int shape_c8_disable = 0x7f0803c8;

  public static final int shape_c8_enable = 0x7f0803c9;

  public static final int shape_c8_selected = 0x7f0803ca;

  public static final int shape_c8_slider_color = 0x7f0803cb;

  public static final int shape_c8_unselected = 0x7f0803cc;

  public static final int shape_circle_5dp = 0x7f0803cd;

  public static final int shape_circle_f2b634;

  public static final int shape_circle_f5515b;

  public static final int shape_circle_yellow = 0x7f0803d3;

  public static final int shape_white_dialog_with_corner_lefttop_bg = 0x7f0803d4;

  public static final int slider = 0x7f0803d6;

  public static final int small_red_tips_bg = 0x7f0803d7;

  public static final int snap_shot_img_out_bg = 0x7f0803d8;

  public static final int tab_indicator = 0x7f0803da;

  public static final int tab_shadow = 0x7f0803db;

  public static final int test_custom_background = 0x7f0803dd;

  public static final int test_level_drawable = 0x7f0803de;

  public static final int title_bg = 0x7f0803df;

  public static final int toast_radius = 0x7f0803e0;

  public static final int tooltip_frame_dark = 0x7f0803e1;

  public static final int tooltip_frame_light = 0x7f0803e2;

  public static final int translucent_black_border_bg = 0x7f0803e5;

  public static final int unselected_border_bg = 0x7f0803fc;

  public static final int upgrade_progressbar_bg = 0x7f0803fd;

  /**
   * These nine fields take 0x7f0803fe (2131231742) through 0x7f080406 from the static block.
   * vector_drawable_lds_ipc_cloudplayback_image_holder then holds the constant 0x7f080407.
   */
  public static final int vector_drawable_event_icon_security_car;

  public static final int vector_drawable_event_icon_security_cat;

  public static final int vector_drawable_event_icon_security_face;

  public static final int vector_drawable_event_icon_security_fire;

  public static final int vector_drawable_event_icon_security_human_detect;

  public static final int vector_drawable_event_icon_security_linked_alarm;

  public static final int vector_drawable_event_icon_security_motion_detect;

  public static final int vector_drawable_event_icon_security_package;

  public static final int vector_drawable_event_icon_security_pet_detect;

  public static final int vector_drawable_lds_ipc_cloudplayback_image_holder = 0x7f080407;

  /**
   * The fifteen fields from here through vector_event_icon_temperature_alarm take 0x7f080408
   * through 0x7f080416 from the static block, since 0x416 minus 0x408 is 14 steps across 15
   * fields. ver_ic_onoff_selector then holds 0x7f080417 as a constant.
   */
  public static final int vector_event_event_icon_fall;

  public static final int vector_event_icon_alarming;

  public static final int vector_event_icon_animal_detect;

  public static final int vector_event_icon_baby_cry;

  public static final int vector_event_icon_crossout_detect;

  public static final int vector_event_icon_glass_break_alarm;

  public static final int vector_event_icon_lens_cover_alarm;

  public static final int vector_event_icon_lingered_detect;

  public static final int vector_event_icon_posture_detect;

  public static final int vector_event_icon_sd_full;

  public static final int vector_event_icon_smoke_detected;

  public static final int vector_event_icon_sound_detected;

  public static final int vector_event_icon_storage_full;

  public static final int vector_event_icon_tamper_detect;

  public static final int vector_event_icon_temperature_alarm;

  public static final int ver_ic_onoff_selector = 0x7f080417;

  public static final int ver_light_off = 0x7f080418;

  public static final int ver_light_on = 0x7f080419;

  public static final int video_back_selector = 0x7f08041b;

  public static final int video_microphone_selector = 0x7f08041c;

  public static final int video_volume_selector = 0x7f08041d;

  public static final int view_syllabus_active_mark_background = 0x7f08041e;

  public static final int view_syllabus_mark_background = 0x7f08041f;

  public static final int view_syllabus_unactive_mark_background = 0x7f080420;

  public static final int white_border_bg = 0x7f080422;

  public static final int white_border_bg2 = 0x7f080423;

  public static final int white_ptz_click_down = 0x7f080424;

  public static final int white_ptz_click_left = 0x7f080425;

  public static final int white_ptz_click_right = 0x7f080426;

  /**
   * At 0x7f080427 (2131231783), this holds the largest value in the class. The values shown run
   * from 0x7f080032 up to here, and all stay below 0x7fffffff, so each is a positive int.
   */
  public static final int white_ptz_click_up = 0x7f080427;

  // Assigned at class init, so these are not compile-time constants
  static {
    // The block runs once, when the JVM initializes the class. Class initialization completes
    // before any thread's first read of these fields, so every reader sees the values below and
    // not 0. The order of the statements does not matter, because each one assigns a literal and
    // none reads another field. A reader that uses only the inline constants never triggers this
    // block, since those values are already in its own code.
    bg_analyse_result_app_wifi = 0x7f0800e4;
    bg_analyse_result_app_wifi_cloud = 0x7f0800e5;
    bg_analyse_result_device_wifi = 0x7f0800e6;
    bg_analyse_result_device_wifi_cloud = 0x7f0800e7;
    bg_analyse_result_device_wifi_weak = 0x7f0800e8;
    bg_player_bottom = 0x7f080102;
    bg_title = 0x7f08010c;
    default_radar_large_square_full_bg = 0x7f08017e;
    default_radar_small_square_full_bg = 0x7f080181;
    empty_camera = 0x7f080196;
    footprint_human_left = 0x7f08019c;
    footprint_human_right = 0x7f08019d;
    ic_alarm = 0x7f0801b3;
    ic_alarm_disable = 0x7f0801b4;
    ic_alarming = 0x7f0801b5;
    ic_album = 0x7f0801b6;
    ic_album_disable = 0x7f0801b7;
    ic_close_white = 0x7f0801cc;
    ic_events_icon_after = 0x7f0801eb;
    ic_events_icon_after_disable = 0x7f0801ec;
    ic_events_icon_doubt_white = 0x7f0801f2;
    ic_events_icon_feedback01 = 0x7f0801f4;
    ic_events_icon_feedback02 = 0x7f0801f5;
    ic_filter = 0x7f0801fa;
    ic_filter_selected = 0x7f0801fb;
    ic_focus_d = 0x7f0801fc;
    ic_focus_n = 0x7f0801fd;
    ic_focus_s = 0x7f0801fe;
    ic_fullscreen = 0x7f080200;
    ic_icon_ai = 0x7f080203;
    ic_lds_door_bell_icon_hang_off = 0x7f080209;
    ic_lds_door_bell_icon_hang_on = 0x7f08020a;
    ic_lds_door_bell_icon_mic_off = 0x7f08020b;
    ic_lds_door_bell_icon_mic_on = 0x7f08020c;
    ic_light = 0x7f08020e;
    ic_light_disable = 0x7f08020f;
    ic_live_alarm = 0x7f080211;
    ic_live_help = 0x7f080212;
    ic_live_help_white = 0x7f080213;
    ic_live_icon_min = 0x7f080217;
    ic_live_light = 0x7f080220;
    ic_live_ptz_arrow = 0x7f080221;
    ic_live_rec_white = 0x7f080222;
    ic_live_record = 0x7f080223;
    ic_live_speak_full = 0x7f080224;
    ic_live_speak_half = 0x7f080225;
    ic_live_tracking = 0x7f080226;
    ic_live_wide = 0x7f080227;
    ic_live_wide_min = 0x7f080228;
    ic_mulit_view = 0x7f080232;
    ic_mulit_view_disable = 0x7f080233;
    ic_navigator_down = 0x7f080238;
    ic_navigator_up = 0x7f080239;
    ic_onoff_disable = 0x7f08023d;
    ic_onoff_n = 0x7f08023e;
    ic_onoff_s = 0x7f08023f;
    ic_path = 0x7f080245;
    ic_path_disable = 0x7f080246;
    ic_path_n = 0x7f080247;
    ic_path_on = 0x7f080248;
    ic_path_s = 0x7f080249;
    ic_record = 0x7f08024f;
    ic_record_disable = 0x7f080250;
    ic_record_selector = 0x7f080251;
    ic_sd_icon_continue = 0x7f080253;
    ic_sd_icon_event = 0x7f080254;
    ic_sdcard = 0x7f080255;
    ic_sdcard_disable = 0x7f080256;
    ic_signal_test_wifi = 0x7f08025d;
    ic_silence = 0x7f08025e;
    ic_snap = 0x7f08025f;
    ic_snap_disable = 0x7f080260;
    ic_speak_full = 0x7f080262;
    ic_speak_full_disable = 0x7f080263;
    ic_speak_half = 0x7f080264;
    ic_speak_half_disable = 0x7f080265;
    ic_tab_event_selector = 0x7f080266;
    ic_tab_live_selector = 0x7f08026b;
    ic_tracking = 0x7f080271;
    ic_tracking_disable = 0x7f080272;
    ic_voice = 0x7f080275;
    ic_wifi_great = 0x7f080278;
    ic_wifi_medium = 0x7f080279;
    ic_wifi_poor = 0x7f08027a;
    ic_wifi_very_poor = 0x7f08027b;
    img_analyse_success = 0x7f08028c;
    img_wifi_poor = 0x7f08028e;
    img_wifi_weak = 0x7f08028f;
    ipc_connection_test = 0x7f080295;
    lds_door_bell_bg_black_cycle = 0x7f0802c3;
    lds_door_bell_bg_green_cycle = 0x7f0802c4;
    lds_door_bell_bg_red_cycle = 0x7f0802c5;
    lds_door_bell_bg_white_cycle = 0x7f0802c6;
    no_events = 0x7f0802fb;
    no_events_filter = 0x7f0802fc;
    no_sdcard01 = 0x7f0802fd;
    path_introduce_gif = 0x7f08030f;
    player_small_radar_window_bg = 0x7f080366;
    player_small_radar_window_inner_bg = 0x7f080367;
    rsb_default_thumb = 0x7f08038b;
    sd_error1 = 0x7f08038e;
    sd_error2 = 0x7f08038f;
    sd_error3 = 0x7f080390;
    sd_formatting = 0x7f080391;
    security_event_item_bg_select = 0x7f080395;
    security_event_item_bg_unselect = 0x7f080396;
    security_event_item_icon_event_default_bg = 0x7f080397;
    security_event_item_icon_event_selected_bg = 0x7f080398;
    selected_border_bg = 0x7f0803a6;
    shape_c12_disable = 0x7f0803b8;
    shape_c12_enable = 0x7f0803b9;
    shape_c4_all = 0x7f0803c1;
    shape_circle_f2b634 = 0x7f0803ce;
    shape_circle_f5515b = 0x7f0803cf;
    vector_drawable_event_icon_security_car = 0x7f0803fe;
    vector_drawable_event_icon_security_cat = 0x7f0803ff;
    vector_drawable_event_icon_security_face = 0x7f080400;
    vector_drawable_event_icon_security_fire = 0x7f080401;
    vector_drawable_event_icon_security_human_detect = 0x7f080402;
    vector_drawable_event_icon_security_linked_alarm = 0x7f080403;
    vector_drawable_event_icon_security_motion_detect = 0x7f080404;
    vector_drawable_event_icon_security_package = 0x7f080405;
    vector_drawable_event_icon_security_pet_detect = 0x7f080406;
    vector_event_event_icon_fall = 0x7f080408;
    vector_event_icon_alarming = 0x7f080409;
    vector_event_icon_animal_detect = 0x7f08040a;
    vector_event_icon_baby_cry = 0x7f08040b;
    vector_event_icon_crossout_detect = 0x7f08040c;
    vector_event_icon_glass_break_alarm = 0x7f08040d;
    vector_event_icon_lens_cover_alarm = 0x7f08040e;
    vector_event_icon_lingered_detect = 0x7f08040f;
    vector_event_icon_posture_detect = 0x7f080410;
    vector_event_icon_sd_full = 0x7f080411;
    vector_event_icon_smoke_detected = 0x7f080412;
    vector_event_icon_sound_detected = 0x7f080413;
    vector_event_icon_storage_full = 0x7f080414;
    vector_event_icon_tamper_detect = 0x7f080415;
    // This is the highest value assigned in the block, 0x7f080416. The constants after it in the
    // field list, 0x7f080417 through 0x7f080427, are all larger.
    vector_event_icon_temperature_alarm = 0x7f080416;
  }

  /**
   * Declaring this private constructor replaces the public default one, so code outside the class
   * cannot create an instance. Nothing in this class calls it, so all access goes through the
   * static fields.
   */
  private R$drawable() {
  }
}
