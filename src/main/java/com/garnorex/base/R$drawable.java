/*
 * Holds Android drawable resource IDs as named int constants on a class that is never
 * instantiated. Each value is the kind of number taken by Resources.getDrawable,
 * View.setBackgroundResource or ImageView.setImageResource, which resolve it against the app's
 * resource table. Every value shares the high half 0x7F08, and the low half rises by one per
 * field, with five single-number jumps. There are no methods, no mutable state and no required
 * call order, so any field can be read at any time from any thread.
 */
package com.garnorex.base;

/**
 * Declared final, with a private constructor and only static fields, so the class holds constants
 * and nothing else. It has no instances, no subclasses and no state to set up before a field is
 * read.
 */
public final class R$drawable {
  /**
   * Worked decomposition: 2131230770 is 0x7F080032, the base 0x7F080000 (2131230720) plus 50. The
   * top byte 0x7F is the package id Android gives an app's own resources. The next byte 0x08 is
   * the type index shared by every field in this class. The low 16 bits 0x0032 are the entry
   * index, so the entries here start at index 50, not 0.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230770;

  /**
   * Each field is static final and initialised with a literal, which makes it a constant variable
   * in Java. Its number is copied into every class that reads it. A class built against an older
   * copy of these values keeps the old number until it is rebuilt. Changing a value here without
   * rebuilding its readers therefore leaves them pointing at a different entry.
   */
  public static final int abc_action_bar_item_background_material = 2131230771;

  /**
   * From one field to the next the value usually grows by exactly 1: 0x7F080032, 0x7F080033 and
   * 0x7F080034 for the first three. Declaration order therefore matches numeric order, so a reader
   * can search the list by value. The few places where the step is 2 are marked further down.
   */
  public static final int abc_btn_borderless_material = 2131230772;

  /**
   * No value in this class is 0; the smallest is 2131230770. Android treats 0 as no resource
   * (Resources.ID_NULL), so a caller holding one of these IDs in an int can use 0 as an unset
   * marker without clashing with any field here.
   */
  public static final int abc_btn_check_material = 2131230773;

  /**
   * The values are compile-time constants and strictly rising, so no two fields share a number.
   * Any group of them can therefore serve as case labels in one switch without a duplicate-label
   * error. Also, == between two of these constants is true only for the same field.
   */
  public static final int abc_btn_check_material_anim = 2131230774;

  /**
   * All values are positive ints. The top bit of 0x7F080037 is clear, so the number stays below
   * Integer.MAX_VALUE (2147483647). It orders the same whether compared signed or with
   * Integer.compareUnsigned, and it widens to a long without sign extension changing it.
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

  /**
   * Position check: 2131230806 minus the base 2131230720 is 86, or 0x56. That is 36 steps after
   * the first entry's 50 and matches the 36 fields declared after the first, so no number is
   * skipped in this stretch.
   */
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

  /**
   * 2131230818 is 0x7F080062. Only the last 16 bits differ from the first field, and they stay far
   * inside the 65536 slots one type allows. The type byte 0x08 would only be disturbed if the
   * index passed 0xFFFF.
   */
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

  /**
   * 2131230847 is 0x7F08007F: the low byte of the index has reached 0x7F, and the next field
   * crosses to 0x80.
   */
  public static final int abc_textfield_search_material = 2131230847;

  /**
   * The step from 0x7F08007F to 0x7F080080 sets bit 7 of the low byte, which has no effect on sign
   * because the sign bit is the top bit of the whole int. Masking with 0xFF in int arithmetic
   * gives 128 here. Casting that byte to Java's signed byte would give -128.
   */
  public static final int abc_vector_test = 2131230848;

  /**
   * Shifts split any value here into its three parts. For 2131230849, (id >>> 24) gives 0x7F, (id
   * >>> 16) & 0xFF gives 0x08, and id & 0xFFFF gives 0x81 = 129. Every field yields the same first
   * two parts.
   */
  public static final int add_normal = 2131230849;

  public static final int add_selected = 2131230850;

  public static final int ai_chat_aibot_icon = 2131230851;

  public static final int ai_chat_arrow_right = 2131230852;

  public static final int ai_chat_bottom_bg = 2131230853;

  public static final int ai_chat_circle_bg = 2131230854;

  public static final int ai_chat_close_icon = 2131230855;

  public static final int ai_chat_content_corner_bg = 2131230856;

  public static final int ai_chat_content_corner_sender_bg = 2131230857;

  public static final int ai_chat_content_orange_color_corner_ = 2131230858;

  public static final int ai_chat_control_off_icon = 2131230859;

  public static final int ai_chat_control_on_icon = 2131230860;

  public static final int ai_chat_corner_dialog_bottom_bg_white = 2131230861;

  public static final int ai_chat_corner_dialog_top_bg_white = 2131230862;

  public static final int ai_chat_device_action_bg = 2131230863;

  public static final int ai_chat_device_card_bg = 2131230864;

  public static final int ai_chat_device_control_light_icon = 2131230865;

  public static final int ai_chat_effect_dislike = 2131230866;

  public static final int ai_chat_effect_dislike_s = 2131230867;

  public static final int ai_chat_effect_favorite = 2131230868;

  public static final int ai_chat_effect_favorite_icon = 2131230869;

  public static final int ai_chat_effect_favorite_icon_s = 2131230870;

  public static final int ai_chat_effect_favorite_s = 2131230871;

  public static final int ai_chat_effect_generate_more_bg = 2131230872;

  public static final int ai_chat_effect_inner_bg = 2131230873;

  public static final int ai_chat_effect_like = 2131230874;

  public static final int ai_chat_effect_like_icon = 2131230875;

  public static final int ai_chat_effect_like_icon_s = 2131230876;

  public static final int ai_chat_effect_like_s = 2131230877;

  public static final int ai_chat_effect_more_icon = 2131230878;

  public static final int ai_chat_effect_selected_border = 2131230879;

  public static final int ai_chat_effect_unlike_icon = 2131230880;

  public static final int ai_chat_effect_unlike_icon_s = 2131230881;

  /**
   * 0x7F0800A2, index 162. That is 112 above the first index 50, matching the 112 fields declared
   * after the first up to here, so the run from the top of the class has no gaps yet.
   */
  public static final int ai_chat_favorite_circle_bg = 2131230882;

  public static final int ai_chat_favorite_n = 2131230883;

  public static final int ai_chat_favorite_s = 2131230884;

  public static final int ai_chat_favorite_save_edit_bg = 2131230885;

  public static final int ai_chat_favorite_save_edit_clear = 2131230886;

  public static final int ai_chat_feedback_dialog_bg = 2131230887;

  public static final int ai_chat_feedback_input_bg = 2131230888;

  public static final int ai_chat_feedback_submit_btn_bg = 2131230889;

  public static final int ai_chat_feedback_tag_normal = 2131230890;

  public static final int ai_chat_feedback_tag_selected = 2131230891;

  public static final int ai_chat_feedback_tip_icon = 2131230892;

  public static final int ai_chat_ic_back = 2131230893;

  public static final int ai_chat_ic_brightness_device_list_icon = 2131230894;

  public static final int ai_chat_ic_brightness_high = 2131230895;

  public static final int ai_chat_ic_brightness_low = 2131230896;

  public static final int ai_chat_ic_cct_cold = 2131230897;

  public static final int ai_chat_ic_cct_warm = 2131230898;

  public static final int ai_chat_input_text_scale_icon = 2131230899;

  public static final int ai_chat_keyboard_icon = 2131230900;

  public static final int ai_chat_keyboard_icon_dark = 2131230901;

  public static final int ai_chat_keyboard_icon_light = 2131230902;

  public static final int ai_chat_main_tip_close = 2131230903;

  public static final int ai_chat_photo_effect_generate_more_bg = 2131230904;

  public static final int ai_chat_photo_prompt_recommend_bg = 2131230905;

  public static final int ai_chat_photo_prompt_recommend_corner_bg = 2131230906;

  public static final int ai_chat_photo_prompt_recommend_icon = 2131230907;

  public static final int ai_chat_photo_prompt_take_photo_bg = 2131230908;

  public static final int ai_chat_photo_recommend_favorite_icon = 2131230909;

  public static final int ai_chat_photo_take = 2131230910;

  public static final int ai_chat_receive_image_bg = 2131230911;

  public static final int ai_chat_receiver_bg = 2131230912;

  public static final int ai_chat_recipe_bg = 2131230913;

  public static final int ai_chat_recommend_tab_indicator = 2131230914;

  public static final int ai_chat_room_tab_indicator = 2131230915;

  public static final int ai_chat_room_tab_indicator_selected = 2131230916;

  public static final int ai_chat_room_tab_normal = 2131230917;

  public static final int ai_chat_room_tab_selected = 2131230918;

  public static final int ai_chat_routine_icon = 2131230919;

  public static final int ai_chat_selector_tab = 2131230920;

  public static final int ai_chat_send_text_icon = 2131230921;

  public static final int ai_chat_send_text_icon_n = 2131230922;

  public static final int ai_chat_send_text_icon_s = 2131230923;

  public static final int ai_chat_sepak_icon = 2131230924;

  public static final int ai_chat_share_icon = 2131230925;

  public static final int ai_chat_tab_bg = 2131230926;

  public static final int ai_chat_tab_indicator_bg = 2131230927;

  public static final int ai_chat_tag_text_bg = 2131230928;

  /**
   * 2131230929 = 0x7F0800D1, index 209. Subtracting one field from another gives the number of
   * entry slots between them. For example, 209 - 162 = 47 slots back to 0x7F0800A2, and 47 fields
   * do lie between the two.
   */
  public static final int ai_desc = 2131230929;

  public static final int ai_input_edit_cusor = 2131230930;

  public static final int ai_mark_item_obj_bg = 2131230931;

  public static final int alarm_dialog_bg = 2131230932;

  public static final int album_empty = 2131230933;

  public static final int album_time_bg = 2131230934;

  public static final int amu_bubble_mask = 2131230935;

  public static final int amu_bubble_shadow = 2131230936;

  public static final int app_widget_background = 2131230937;

  public static final int app_widget_inner_view_background = 2131230938;

  public static final int appwidget_bg = 2131230939;

  public static final int at_home = 2131230940;

  public static final int avd_hide_password = 2131230941;

  public static final int avd_show_password = 2131230942;

  public static final int background_white_3dp_corner = 2131230943;

  public static final int bar_selector_selectable_black = 2131230944;

  public static final int bar_selector_selectable_transparent = 2131230945;

  public static final int bar_selector_selectable_white = 2131230946;

  public static final int bg_album = 2131230947;

  public static final int bg_analyse_result_app_wifi = 2131230948;

  public static final int bg_analyse_result_app_wifi_cloud = 2131230949;

  public static final int bg_analyse_result_device_wifi = 2131230950;

  public static final int bg_analyse_result_device_wifi_cloud = 2131230951;

  public static final int bg_analyse_result_device_wifi_weak = 2131230952;

  public static final int bg_brightness_thumb = 2131230953;

  public static final int bg_brightness_track = 2131230954;

  /**
   * Index 235 = 0xEB. Storing one of these IDs in a Bundle, preferences or a file keeps only the
   * number. The link to an image lives in the resource table of the running app, so a stored
   * number is only meaningful to a build whose table gives it the same entry.
   */
  public static final int bg_btn_primary = 2131230955;

  public static final int bg_btn_secondary = 2131230956;

  public static final int bg_button_selector = 2131230957;

  public static final int bg_circle_back = 2131230958;

  public static final int bg_dirct_ctrl = 2131230959;

  public static final int bg_download_progress = 2131230960;

  public static final int bg_enable_camera = 2131230961;

  public static final int bg_error_card = 2131230962;

  public static final int bg_error_panel = 2131230963;

  public static final int bg_grid_view = 2131230964;

  public static final int bg_hd_switch = 2131230965;

  public static final int bg_hint_capsule = 2131230966;

  public static final int bg_history_card = 2131230967;

  public static final int bg_lds_navigationbar = 2131230968;

  public static final int bg_lds_navigationbar_night = 2131230969;

  public static final int bg_light_seekbar = 2131230970;

  public static final int bg_light_seekbar_default = 2131230971;

  public static final int bg_mood_container = 2131230972;

  public static final int bg_mood_tag = 2131230973;

  public static final int bg_onpressed = 2131230974;

  public static final int bg_per_guide_title = 2131230975;

  public static final int bg_per_guide_window_landscape = 2131230976;

  public static final int bg_play = 2131230977;

  public static final int bg_player_bottom = 2131230978;

  public static final int bg_progress_background = 2131230979;

  public static final int bg_progress_bar = 2131230980;

  public static final int bg_progress_foreground = 2131230981;

  public static final int bg_qrcode = 2131230982;

  public static final int bg_round_shape = 2131230983;

  public static final int bg_sdcard_radar_expand = 2131230984;

  public static final int bg_shape_product_recommend = 2131230985;

  public static final int bg_shape_product_trialpackage = 2131230986;

  public static final int bg_speak_pop = 2131230987;

  public static final int bg_title = 2131230988;

  public static final int bg_tv_dot = 2131230989;

  public static final int bg_tv_dot_theme = 2131230990;

  public static final int bg_ver_light_ctrl = 2131230991;

  public static final int bg_ver_live_ctrl = 2131230992;

  public static final int bg_web_err = 2131230993;

  public static final int bg_web_err_tryagain = 2131230994;

  /**
   * 2131230995 = 0x7F080113. The entry index 275 has passed 255, so it now uses the upper byte of
   * the 16-bit index. Masking with 0xFF would give only 0x13 = 19, while masking with 0xFFFF gives
   * the full 275.
   */
  public static final int black_border_bg = 2131230995;

  public static final int bluetooth = 2131230996;

  public static final int bottom_item_bg = 2131230997;

  public static final int bottom_menu_btn_selector = 2131230998;

  /**
   * 2131230999 (index 279, 0x117) and the next value 2131231000 straddle a decimal thousand. In
   * hex the step is the ordinary +1 from 0x117 to 0x118; decimal digits carry no meaning in these
   * IDs.
   */
  public static final int breath_drawable = 2131230999;

  public static final int brvah_sample_footer_loading = 2131231000;

  public static final int brvah_sample_footer_loading_progress = 2131231001;

  public static final int btn_bg_dark = 2131231002;

  public static final int btn_bg_dark1 = 2131231003;

  public static final int btn_bg_green = 2131231004;

  public static final int btn_bg_yellow = 2131231005;

  public static final int btn_checkbox_checked_mtrl = 2131231006;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231007;

  public static final int btn_checkbox_unchecked_mtrl = 2131231008;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231009;

  public static final int btn_off = 2131231010;

  public static final int btn_on = 2131231011;

  public static final int btn_radio_off_mtrl = 2131231012;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231013;

  public static final int btn_radio_on_mtrl = 2131231014;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231015;

  public static final int btn_sdcard_radar_collpose = 2131231016;

  public static final int btn_sdcard_radar_expand = 2131231017;

  /**
   * 0x7F08012A, index 298. 298 - 279 = 19, and 19 fields separate this one from the value at index
   * 279, so numbering is still dense.
   */
  public static final int button_bg = 2131231018;

  public static final int capture_btn = 2131231019;

  public static final int capture_btn_press = 2131231020;

  public static final int capture_btn_selector = 2131231021;

  public static final int checkbox_off = 2131231022;

  public static final int checkbox_on = 2131231023;

  public static final int checkbox_on_aidotcn = 2131231024;

  public static final int checkbox_on_blue = 2131231025;

  public static final int checkbox_selected = 2131231026;

  public static final int checkbox_selector = 2131231027;

  public static final int checkbox_unselected = 2131231028;

  public static final int circle = 2131231029;

  public static final int close = 2131231030;

  public static final int coffee = 2131231031;

  public static final int common_close_bfc5c9 = 2131231032;

  public static final int common_full_open_on_phone = 2131231033;

  /**
   * Index 314 = 0x13A = 50 + 264, with 264 fields since the first. Resources.getIdentifier(name,
   * "drawable", packageName) would find the same number at run time by a string search and returns
   * 0 for an unknown name. Reading the field skips that search and the 0 case.
   */
  public static final int common_google_signin_btn_icon_dark = 2131231034;

  public static final int common_google_signin_btn_icon_dark_focused = 2131231035;

  public static final int common_google_signin_btn_icon_dark_normal = 2131231036;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131231037;

  public static final int common_google_signin_btn_icon_disabled = 2131231038;

  public static final int common_google_signin_btn_icon_light = 2131231039;

  public static final int common_google_signin_btn_icon_light_focused = 2131231040;

  public static final int common_google_signin_btn_icon_light_normal = 2131231041;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131231042;

  public static final int common_google_signin_btn_text_dark = 2131231043;

  public static final int common_google_signin_btn_text_dark_focused = 2131231044;

  public static final int common_google_signin_btn_text_dark_normal = 2131231045;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131231046;

  public static final int common_google_signin_btn_text_disabled = 2131231047;

  public static final int common_google_signin_btn_text_light = 2131231048;

  public static final int common_google_signin_btn_text_light_focused = 2131231049;

  public static final int common_google_signin_btn_text_light_normal = 2131231050;

  public static final int common_google_signin_btn_text_light_normal_background = 2131231051;

  public static final int common_nav_btn_back_n = 2131231052;

  public static final int common_nav_btn_back_pre = 2131231053;

  /**
   * 2131231054 = 0x7F08014E. These are plain ints, so the type system does not tell a drawable ID
   * apart from a color, string ID or pixel size. Within the app's resource table, only the 0x08
   * type byte marks a number as belonging with this class.
   */
  public static final int control_bg = 2131231054;

  public static final int corner_buttom_white = 2131231055;

  public static final int corner_dialog_bottom_bg = 2131231056;

  public static final int corner_dialog_top_bg = 2131231057;

  public static final int corner_dialog_white = 2131231058;

  public static final int corner_edit_white = 2131231059;

  public static final int corners_bg = 2131231060;

  public static final int corners_bg_control = 2131231061;

  public static final int corners_bg_green = 2131231062;

  public static final int corners_bg_green_line = 2131231063;

  public static final int corners_bg_grey = 2131231064;

  public static final int corners_bg_light_grey = 2131231065;

  public static final int corners_bg_press = 2131231066;

  public static final int corners_bg_red = 2131231067;

  public static final int corners_bg_status = 2131231068;

  public static final int corners_bg_tips = 2131231069;

  public static final int corners_item_bg = 2131231070;

  public static final int custom_progress_bar = 2131231071;

  /**
   * Index 352 = 0x160 (2131231072). AppCompatResources.getDrawable(context, id) and
   * ContextCompat.getDrawable(context, id) both take values of this kind. The first can also
   * inflate vector drawables on older platform versions.
   */
  public static final int daily_light_action_bright_loop_icon = 2131231072;

  public static final int daily_light_action_brightness_add_bg = 2131231073;

  public static final int daily_light_action_brightness_add_icon = 2131231074;

  public static final int daily_light_action_brightness_bg = 2131231075;

  public static final int daily_light_action_brightness_icon = 2131231076;

  public static final int daily_light_action_brightness_minus_bg = 2131231077;

  public static final int daily_light_action_brightness_minus_icon = 2131231078;

  public static final int daily_light_action_dimmed_bg = 2131231079;

  public static final int daily_light_action_dimmed_icon = 2131231080;

  public static final int daily_light_action_night_bg = 2131231081;

  public static final int daily_light_action_night_icon = 2131231082;

  public static final int daily_light_action_off_icon = 2131231083;

  public static final int daily_light_action_on_icon = 2131231084;

  public static final int daily_light_action_onoff_bg = 2131231085;

  public static final int daily_light_action_onoff_icon = 2131231086;

  public static final int daily_light_action_read_bg = 2131231087;

  public static final int daily_light_action_read_icon = 2131231088;

  public static final int daily_light_action_relax_bg = 2131231089;

  public static final int daily_light_action_relax_icon = 2131231090;

  public static final int daily_light_control_bg = 2131231091;

  public static final int daily_light_control_orange_bg = 2131231092;

  public static final int daily_light_corners = 2131231093;

  public static final int daily_light_previewimage_2_2 = 2131231094;

  public static final int daily_light_previewimage_4_1 = 2131231095;

  public static final int dash_corner_bg = 2131231096;

  public static final int date_bg = 2131231097;

  public static final int date_dialog_bg = 2131231098;

  public static final int date_dialog_title_bg = 2131231099;

  public static final int default_radar_large_bg = 2131231100;

  public static final int default_radar_large_square_bg = 2131231101;

  public static final int default_radar_large_square_full_bg = 2131231102;

  public static final int default_radar_small_bg = 2131231103;

  public static final int default_radar_small_square_bg = 2131231104;

  public static final int default_radar_small_square_full_bg = 2131231105;

  public static final int design_fab_background = 2131231106;

  public static final int design_ic_visibility = 2131231107;

  public static final int design_ic_visibility_off = 2131231108;

  public static final int design_password_eye = 2131231109;

  public static final int design_snackbar_background = 2131231110;

  public static final int device_name_color = 2131231111;

  public static final int device_previewimage_1_1 = 2131231112;

  public static final int device_previewimage_4_1 = 2131231113;

  public static final int device_previewimage_4_4 = 2131231114;

  public static final int device_room_color = 2131231115;

  public static final int dialog_ic_onoff_selector = 2131231116;

  public static final int dialog_label_text_tv = 2131231117;

  public static final int dialog_label_tv = 2131231118;

  public static final int dialog_light_off = 2131231119;

  public static final int dialog_light_on = 2131231120;

  /**
   * 0x7F080191, index 401. That is 351 slots after the first field, and each slot still has a
   * field, so up to here the n-th field after the first has index 50 + n.
   */
  public static final int dir = 2131231121;

  public static final int dot_active = 2131231122;

  public static final int dot_inactive = 2131231123;

  public static final int dotis_ai_recipe = 2131231124;

  public static final int edit = 2131231125;

  public static final int empty_camera = 2131231126;

  public static final int energy_low_battery = 2131231127;

  public static final int enter = 2131231128;

  public static final int example_appwidget_preview = 2131231129;

  public static final int feedback = 2131231130;

  public static final int file = 2131231131;

  public static final int footprint_human_left = 2131231132;

  public static final int footprint_human_right = 2131231133;

  public static final int full_screen_selector = 2131231134;

  public static final int go_away = 2131231135;

  public static final int good_morning = 2131231136;

  public static final int good_morning2 = 2131231137;

  public static final int good_night = 2131231138;

  public static final int good_night2 = 2131231139;

  public static final int googleg_disabled_color_18 = 2131231140;

  public static final int googleg_standard_color_18 = 2131231141;

  public static final int green_status_bg = 2131231142;

  public static final int group_44 = 2131231143;

  public static final int group_45__1_ = 2131231144;

  /**
   * 2131231145 = 0x7F0801A9 (index 425). For logging, Integer.toHexString(id) prints 7f0801a9 for
   * this value. Resources.getResourceName(id) returns the name held in the resource table rather
   * than anything read from this class.
   */
  public static final int guide_background = 2131231145;

  public static final int guide_info1 = 2131231146;

  public static final int guide_info2 = 2131231147;

  public static final int guide_info3 = 2131231148;

  public static final int guide_info4 = 2131231149;

  public static final int guide_phone_bg = 2131231150;

  public static final int home_security_float_view_bg = 2131231151;

  public static final int horizontal_dashed_line = 2131231152;

  public static final int ic_aidot_new_tool_icon_svg_checkbox_selected = 2131231153;

  public static final int ic_aidot_new_tool_icon_svg_checkbox_unselected = 2131231154;

  public static final int ic_alarm = 2131231155;

  public static final int ic_alarm_disable = 2131231156;

  public static final int ic_alarming = 2131231157;

  public static final int ic_album = 2131231158;

  public static final int ic_album_disable = 2131231159;

  public static final int ic_album_empty = 2131231160;

  public static final int ic_arrow_right = 2131231161;

  public static final int ic_arrow_up = 2131231162;

  public static final int ic_arrow_up_vec = 2131231163;

  public static final int ic_auto_nor = 2131231164;

  public static final int ic_auto_selected = 2131231165;

  public static final int ic_back = 2131231166;

  public static final int ic_brightness_strong = 2131231167;

  public static final int ic_brightness_weak = 2131231168;

  public static final int ic_call_answer = 2131231169;

  public static final int ic_call_answer_low = 2131231170;

  public static final int ic_call_answer_video = 2131231171;

  public static final int ic_call_answer_video_low = 2131231172;

  public static final int ic_call_decline = 2131231173;

  public static final int ic_call_decline_low = 2131231174;

  public static final int ic_checkbox_selected = 2131231175;

  public static final int ic_checkbox_unselected = 2131231176;

  public static final int ic_checkbox_unselected_sd = 2131231177;

  public static final int ic_clock_black_24dp = 2131231178;

  public static final int ic_close = 2131231179;

  public static final int ic_close_white = 2131231180;

  public static final int ic_cloud_down = 2131231181;

  /**
   * Index 462 = 0x1CE. Applying & 0xFFFF to any value here gives its index directly as a
   * non-negative int, because every value is positive and the mask clears the upper 16 bits.
   */
  public static final int ic_comment = 2131231182;

  public static final int ic_common_icon_back = 2131231183;

  public static final int ic_common_icon_edit = 2131231184;

  public static final int ic_community_nor = 2131231185;

  public static final int ic_control_down = 2131231186;

  public static final int ic_control_down_pressed = 2131231187;

  public static final int ic_control_down_selector = 2131231188;

  public static final int ic_control_left = 2131231189;

  public static final int ic_control_left_pressed = 2131231190;

  public static final int ic_control_left_selector = 2131231191;

  public static final int ic_control_right = 2131231192;

  public static final int ic_control_right_pressed = 2131231193;

  public static final int ic_control_right_selector = 2131231194;

  public static final int ic_control_up = 2131231195;

  public static final int ic_control_up_pressed = 2131231196;

  public static final int ic_control_up_selector = 2131231197;

  public static final int ic_delete_selector = 2131231198;

  public static final int ic_device_preview = 2131231199;

  public static final int ic_down = 2131231200;

  public static final int ic_download_d = 2131231201;

  public static final int ic_download_n = 2131231202;

  public static final int ic_download_selector = 2131231203;

  public static final int ic_dp_close = 2131231204;

  public static final int ic_drag = 2131231205;

  public static final int ic_edit = 2131231206;

  public static final int ic_electric_charging = 2131231207;

  public static final int ic_electric_low = 2131231208;

  public static final int ic_empty_page_no_device = 2131231209;

  public static final int ic_enter = 2131231210;

  public static final int ic_events_icon_after = 2131231211;

  public static final int ic_events_icon_after_disable = 2131231212;

  public static final int ic_events_icon_before = 2131231213;

  public static final int ic_events_icon_before_disable = 2131231214;

  public static final int ic_events_icon_doubt = 2131231215;

  public static final int ic_events_icon_doubt_black = 2131231216;

  public static final int ic_events_icon_doubt_gray = 2131231217;

  public static final int ic_events_icon_doubt_white = 2131231218;

  public static final int ic_events_icon_exc = 2131231219;

  public static final int ic_events_icon_feedback01 = 2131231220;

  public static final int ic_events_icon_feedback02 = 2131231221;

  public static final int ic_events_icon_filter = 2131231222;

  public static final int ic_events_icon_next = 2131231223;

  /**
   * 2131231224 = 0x7F0801F8, index 504. That equals 50 plus the 454 fields since the first, so no
   * number has been skipped yet.
   */
  public static final int ic_events_more = 2131231224;

  /**
   * Here the step is 2, not 1: 2131231224 is followed by 2131231226, so 0x7F0801F9 (2131231225) is
   * held by no field in this class. Code must not assume that every number between the first and
   * last value names a field here. From this field on, index = 50 + fields since the first + 1.
   */
  public static final int ic_filter = 2131231226;

  public static final int ic_filter_selected = 2131231227;

  public static final int ic_focus_d = 2131231228;

  public static final int ic_focus_n = 2131231229;

  public static final int ic_focus_s = 2131231230;

  public static final int ic_focus_selector = 2131231231;

  public static final int ic_fullscreen = 2131231232;

  public static final int ic_home_nor = 2131231233;

  public static final int ic_home_selected = 2131231234;

  public static final int ic_icon_ai = 2131231235;

  public static final int ic_icons_add_device_scan_icon_flashlight_n = 2131231236;

  public static final int ic_icons_add_device_scan_icon_flashlight_s = 2131231237;

  public static final int ic_ipc_icon_pause_n = 2131231238;

  public static final int ic_keyboard_black_24dp = 2131231239;

  public static final int ic_last = 2131231240;

  public static final int ic_lds_door_bell_icon_hang_off = 2131231241;

  public static final int ic_lds_door_bell_icon_hang_on = 2131231242;

  public static final int ic_lds_door_bell_icon_mic_off = 2131231243;

  public static final int ic_lds_door_bell_icon_mic_on = 2131231244;

  public static final int ic_lds_icon_no_network_close = 2131231245;

  public static final int ic_light = 2131231246;

  public static final int ic_light_disable = 2131231247;

  public static final int ic_like = 2131231248;

  public static final int ic_live_alarm = 2131231249;

  public static final int ic_live_help = 2131231250;

  public static final int ic_live_help_white = 2131231251;

  public static final int ic_live_icon_album_n = 2131231252;

  public static final int ic_live_icon_delete_d = 2131231253;

  public static final int ic_live_icon_delete_n = 2131231254;

  public static final int ic_live_icon_min = 2131231255;

  public static final int ic_live_icon_record_n = 2131231256;

  public static final int ic_live_icon_share_d = 2131231257;

  public static final int ic_live_icon_share_n = 2131231258;

  public static final int ic_live_icon_snap_disable = 2131231259;

  public static final int ic_live_icon_snap_n = 2131231260;

  public static final int ic_live_icon_sound = 2131231261;

  public static final int ic_live_icon_stop = 2131231262;

  public static final int ic_live_icon_upgrade = 2131231263;

  public static final int ic_live_light = 2131231264;

  public static final int ic_live_ptz_arrow = 2131231265;

  public static final int ic_live_rec_white = 2131231266;

  public static final int ic_live_record = 2131231267;

  /**
   * 0x7F080224, index 548. With the one skipped slot so far, 548 = 50 + 497 + 1, where 497 is the
   * count of fields after the first.
   */
  public static final int ic_live_speak_full = 2131231268;

  public static final int ic_live_speak_half = 2131231269;

  public static final int ic_live_tracking = 2131231270;

  public static final int ic_live_wide = 2131231271;

  public static final int ic_live_wide_min = 2131231272;

  public static final int ic_load_err = 2131231273;

  public static final int ic_manually = 2131231274;

  public static final int ic_me_nor = 2131231275;

  public static final int ic_me_selected = 2131231276;

  public static final int ic_menu = 2131231277;

  public static final int ic_mtrl_checked_circle = 2131231278;

  public static final int ic_mtrl_chip_checked_black = 2131231279;

  public static final int ic_mtrl_chip_checked_circle = 2131231280;

  public static final int ic_mtrl_chip_close_circle = 2131231281;

  public static final int ic_mulit_view = 2131231282;

  public static final int ic_mulit_view_disable = 2131231283;

  public static final int ic_nav_back = 2131231284;

  public static final int ic_nav_btn_back_black_n = 2131231285;

  public static final int ic_nav_history = 2131231286;

  public static final int ic_navbar_quit = 2131231287;

  public static final int ic_navigator_down = 2131231288;

  public static final int ic_navigator_up = 2131231289;

  /**
   * 2131231290 = 0x7F08023A (index 570), the last value before a second jump.
   */
  public static final int ic_next = 2131231290;

  /**
   * Second step of 2: 2131231290 is followed by 2131231292, leaving 0x7F08023B (2131231291)
   * without a field. With two slots skipped, index = 50 + fields since the first + 2. For this
   * field that is 50 + 520 + 2 = 572 = 0x23C.
   */
  public static final int ic_onoff = 2131231292;

  public static final int ic_onoff_disable = 2131231293;

  public static final int ic_onoff_n = 2131231294;

  public static final int ic_onoff_s = 2131231295;

  public static final int ic_onoff_u = 2131231296;

  public static final int ic_onoff_white = 2131231297;

  public static final int ic_other_sign_in = 2131231298;

  public static final int ic_passkey = 2131231299;

  public static final int ic_password = 2131231300;

  public static final int ic_path = 2131231301;

  public static final int ic_path_disable = 2131231302;

  public static final int ic_path_n = 2131231303;

  public static final int ic_path_on = 2131231304;

  public static final int ic_path_s = 2131231305;

  public static final int ic_pause_n = 2131231306;

  public static final int ic_per_album = 2131231307;

  public static final int ic_per_camera = 2131231308;

  public static final int ic_per_mic = 2131231309;

  public static final int ic_play = 2131231310;

  public static final int ic_record = 2131231311;

  public static final int ic_record_disable = 2131231312;

  public static final int ic_record_selector = 2131231313;

  public static final int ic_reorder = 2131231314;

  public static final int ic_sd_icon_continue = 2131231315;

  public static final int ic_sd_icon_event = 2131231316;

  public static final int ic_sdcard = 2131231317;

  public static final int ic_sdcard_disable = 2131231318;

  public static final int ic_selected = 2131231319;

  public static final int ic_setting = 2131231320;

  public static final int ic_setting_disable = 2131231321;

  public static final int ic_setting_selector = 2131231322;

  public static final int ic_share_selector = 2131231323;

  public static final int ic_shop_nor = 2131231324;

  public static final int ic_signal_test_wifi = 2131231325;

  public static final int ic_silence = 2131231326;

  public static final int ic_snap = 2131231327;

  public static final int ic_snap_disable = 2131231328;

  public static final int ic_snap_selector = 2131231329;

  public static final int ic_speak_full = 2131231330;

  public static final int ic_speak_full_disable = 2131231331;

  public static final int ic_speak_half = 2131231332;

  public static final int ic_speak_half_disable = 2131231333;

  /**
   * 0x7F080266, index 614 = 50 + 562 + 2, counting the two skips so far.
   */
  public static final int ic_tab_event_selector = 2131231334;

  public static final int ic_tab_events_n = 2131231335;

  public static final int ic_tab_events_s = 2131231336;

  public static final int ic_tab_live_n = 2131231337;

  public static final int ic_tab_live_s = 2131231338;

  public static final int ic_tab_live_selector = 2131231339;

  public static final int ic_tab_new = 2131231340;

  public static final int ic_tab_sale_new_name = 2131231341;

  public static final int ic_tip_frame = 2131231342;

  public static final int ic_tip_light = 2131231343;

  public static final int ic_tip_move = 2131231344;

  public static final int ic_tracking = 2131231345;

  public static final int ic_tracking_disable = 2131231346;

  public static final int ic_unavailable = 2131231347;

  public static final int ic_unlike = 2131231348;

  public static final int ic_voice = 2131231349;

  public static final int ic_warning_hint = 2131231350;

  public static final int ic_warning_white = 2131231351;

  public static final int ic_wifi_great = 2131231352;

  public static final int ic_wifi_medium = 2131231353;

  public static final int ic_wifi_poor = 2131231354;

  public static final int ic_wifi_very_poor = 2131231355;

  public static final int icon_alarm_n_black = 2131231356;

  public static final int icon_album = 2131231357;

  public static final int icon_checkbox_off = 2131231358;

  public static final int icon_checkbox_off_null = 2131231359;

  public static final int icon_checkbox_on = 2131231360;

  public static final int icon_checkbox_selected = 2131231361;

  public static final int icon_checkbox_unselected = 2131231362;

  public static final int icon_close = 2131231363;

  public static final int icon_cloud_failure = 2131231364;

  public static final int icon_del_default = 2131231365;

  public static final int icon_delete_normal = 2131231366;

  public static final int icon_delete_selected = 2131231367;

  public static final int icon_drag_sorting_n = 2131231368;

  public static final int icon_tap = 2131231369;

  /**
   * 2131231370 = 0x7F08028A, index 650. The 0x02 byte here belongs to neither the type nor the
   * package. It is the upper byte of the 16-bit entry number 650 = 2 * 256 + 138.
   */
  public static final int image_background = 2131231370;

  public static final int image_logo_aidot = 2131231371;

  public static final int img_analyse_success = 2131231372;

  public static final int img_bg = 2131231373;

  public static final int img_wifi_poor = 2131231374;

  public static final int img_wifi_weak = 2131231375;

  public static final int indicator_active = 2131231376;

  public static final int indicator_inactive = 2131231377;

  public static final int indicator_selected = 2131231378;

  public static final int indicator_unselected = 2131231379;

  public static final int ipc_btn_play_n = 2131231380;

  public static final int ipc_connection_test = 2131231381;

  public static final int ipc_event_circle_bg = 2131231382;

  public static final int ipc_holder = 2131231383;

  public static final int ipc_icon_full_screen_d = 2131231384;

  public static final int ipc_icon_full_screen_n = 2131231385;

  public static final int ipc_icon_full_screen_p = 2131231386;

  public static final int ipc_icon_pause_n = 2131231387;

  public static final int ipc_icon_pause_p = 2131231388;

  public static final int ipc_icon_play_n = 2131231389;

  public static final int ipc_icon_play_p = 2131231390;

  public static final int ipc_icon_record_d = 2131231391;

  public static final int ipc_icon_record_n = 2131231392;

  public static final int ipc_icon_record_s = 2131231393;

  public static final int ipc_icon_screen_d = 2131231394;

  public static final int ipc_icon_screen_n = 2131231395;

  public static final int ipc_icon_screen_p = 2131231396;

  public static final int ipc_icon_share = 2131231397;

  public static final int ipc_icon_sleep = 2131231398;

  public static final int ipc_icon_sound_null_d = 2131231399;

  public static final int ipc_icon_sound_null_n = 2131231400;

  public static final int ipc_icon_sound_up_d = 2131231401;

  public static final int ipc_icon_sound_up_n = 2131231402;

  public static final int ipc_icon_talk_d = 2131231403;

  public static final int ipc_icon_talk_n = 2131231404;

  public static final int ipc_icon_talk_p = 2131231405;

  public static final int ipc_image_bg = 2131231406;

  public static final int ipc_splicing_scale = 2131231407;

  public static final int ipcevent_previewimage_4_1 = 2131231408;

  public static final int ipcevent_previewimage_4_4 = 2131231409;

  public static final int item_ai_chat_favorite_circle_bg = 2131231410;

  public static final int item_bg = 2131231411;

  public static final int item_event_video_status_tag = 2131231412;

  public static final int land_video_capture_selector = 2131231413;

  public static final int land_video_rec_selector = 2131231414;

  /**
   * 2131231415 = 0x7F0802B7, index 695. The next three values include two more jumps.
   */
  public static final int lanucher_aidot2 = 2131231415;

  /**
   * Third step of 2: 0x7F0802B8 (2131231416) has no field here, and this value is 2131231417 =
   * 0x7F0802B9.
   */
  public static final int lanucher_c6102 = 2131231417;

  /**
   * This value follows the previous one by the normal 1 (0x2BA after 0x2B9) and sits between two
   * jumps.
   */
  public static final int lanucher_garnorex2 = 2131231418;

  /**
   * Fourth step of 2: 2131231418 to 2131231420, so 0x7F0802BB is skipped. Four slots are now
   * unused and index = 50 + fields since the first + 4. Check: 50 + 646 + 4 = 700 = 0x2BC.
   */
  public static final int lanucher_linkind2 = 2131231420;

  public static final int launch_image_aidot = 2131231421;

  public static final int launch_image_lds = 2131231422;

  public static final int launch_logo_aidot = 2131231423;

  public static final int launch_logo_c610 = 2131231424;

  public static final int launch_logo_linkind = 2131231425;

  public static final int lds_cloud_play_back_events_share = 2131231426;

  public static final int lds_door_bell_bg_black_cycle = 2131231427;

  public static final int lds_door_bell_bg_green_cycle = 2131231428;

  public static final int lds_door_bell_bg_red_cycle = 2131231429;

  public static final int lds_door_bell_bg_white_cycle = 2131231430;

  public static final int lds_ipc_door_bell_default_avator = 2131231431;

  public static final int lds_player_shape_c8_white = 2131231432;

  /**
   * 0x7F0802C9, index 713. It is the field just before two values whose names begin with a
   * different letter.
   */
  public static final int led_dot = 2131231433;

  /**
   * Numeric order and name order part here. This field sits at index 714 (0x2CA), between led_dot
   * and life_elder, although its name sorts far earlier. Values still rise by one, so code may
   * rely on numeric order following declaration order, but not on alphabetical order.
   */
  public static final int garnorex_dialog_btn_bg_red = 2131231434;

  /**
   * Index 715 = 0x2CB, one above the previous field. The field after it, at 716, resumes the
   * earlier name run.
   */
  public static final int garnorex_dialog_btn_bg_white = 2131231435;

  public static final int life_elder = 2131231436;

  public static final int life_pet = 2131231437;

  public static final int life_timealbum = 2131231438;

  public static final int light_off = 2131231439;

  public static final int light_on = 2131231440;

  public static final int light_seekbar_thumb = 2131231441;

  public static final int light_wave = 2131231442;

  public static final int light_wiget_4_item_bg = 2131231443;

  public static final int live_icon_stop = 2131231444;

  public static final int loading_bg = 2131231445;

  public static final int loading_icon = 2131231446;

  public static final int loading_orange = 2131231447;

  public static final int login_btn_bg = 2131231448;

  public static final int login_btn_bg_aidotcn = 2131231449;

  public static final int login_btn_bg_blue = 2131231450;

  public static final int login_btn_onekey_login_bg = 2131231451;

  public static final int logo = 2131231452;

  public static final int maintenance_service = 2131231453;

  public static final int map_continue = 2131231454;

  public static final int map_search_edit_bg_white = 2131231455;

  public static final int mark_background = 2131231456;

  public static final int marker = 2131231457;

  public static final int material_cursor_drawable = 2131231458;

  public static final int material_ic_calendar_black_24dp = 2131231459;

  public static final int material_ic_clear_black_24dp = 2131231460;

  public static final int material_ic_edit_black_24dp = 2131231461;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231462;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231463;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231464;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231465;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231466;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231467;

  /**
   * 2131231468 = 0x7F0802EC, index 748 = 50 + 694 + 4.
   */
  public static final int movie2 = 2131231468;

  public static final int mtrl_dialog_background = 2131231469;

  public static final int mtrl_dropdown_arrow = 2131231470;

  public static final int mtrl_ic_arrow_drop_down = 2131231471;

  public static final int mtrl_ic_arrow_drop_up = 2131231472;

  public static final int mtrl_ic_cancel = 2131231473;

  public static final int mtrl_ic_error = 2131231474;

  public static final int mtrl_navigation_bar_item_background = 2131231475;

  public static final int mtrl_popupmenu_background = 2131231476;

  public static final int mtrl_popupmenu_background_dark = 2131231477;

  public static final int mtrl_tabs_default_indicator = 2131231478;

  public static final int nav_btn_back_black_n = 2131231479;

  public static final int navigation_empty_icon = 2131231480;

  public static final int new_back = 2131231481;

  public static final int new_close = 2131231482;

  public static final int no_events = 2131231483;

  public static final int no_events_filter = 2131231484;

  /**
   * 0x7F0802FD (index 765), the last value before the fifth and final jump in this class.
   */
  public static final int no_sdcard01 = 2131231485;

  /**
   * Fifth step of 2: 2131231485 to 2131231487 skips 0x7F0802FE (2131231486). No gaps follow, so
   * every later index equals 50 + fields since the first + 5.
   */
  public static final int notification_action_background = 2131231487;

  /**
   * 2131231488 = 0x7F080300, index 768. The lower byte of the index rolls from 0xFF to 0x00 and
   * the upper byte goes from 2 to 3, which is a plain +1 on the 16-bit index.
   */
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

  public static final int offline = 2131231500;

  public static final int paragraph_space = 2131231501;

  public static final int party = 2131231502;

  public static final int path_introduce_gif = 2131231503;

  /**
   * Index 784 = 0x310, or 2131231504, and 784 = 50 + 729 + 5.
   */
  public static final int picture_album_bg = 2131231504;

  public static final int picture_anim_progress = 2131231505;

  public static final int picture_audio_placeholder = 2131231506;

  public static final int picture_btn_bottom_selector = 2131231507;

  public static final int picture_btn_left_bottom_selector = 2131231508;

  public static final int picture_btn_left_false = 2131231509;

  public static final int picture_btn_left_true = 2131231510;

  public static final int picture_btn_music_shape = 2131231511;

  public static final int picture_btn_right_bottom_selector = 2131231512;

  public static final int picture_btn_right_false = 2131231513;

  public static final int picture_btn_right_true = 2131231514;

  public static final int picture_check_green = 2131231515;

  public static final int picture_checkbox_num_selector = 2131231516;

  public static final int picture_checkbox_selector = 2131231517;

  public static final int picture_dialog_custom_bg = 2131231518;

  public static final int picture_dialog_shadow = 2131231519;

  public static final int picture_gif_tag = 2131231520;

  public static final int picture_ic_camera = 2131231521;

  public static final int picture_ic_flash_auto = 2131231522;

  public static final int picture_ic_flash_off = 2131231523;

  public static final int picture_ic_flash_on = 2131231524;

  public static final int picture_icon_arrow_down = 2131231525;

  public static final int picture_icon_arrow_up = 2131231526;

  public static final int picture_icon_audio = 2131231527;

  public static final int picture_icon_audio_bg = 2131231528;

  public static final int picture_icon_back = 2131231529;

  public static final int picture_icon_back_arrow = 2131231530;

  public static final int picture_icon_black_delete = 2131231531;

  public static final int picture_icon_blue_org_normal = 2131231532;

  public static final int picture_icon_camera = 2131231533;

  public static final int picture_icon_check = 2131231534;

  public static final int picture_icon_checked = 2131231535;

  public static final int picture_icon_close = 2131231536;

  public static final int picture_icon_data_error = 2131231537;

  public static final int picture_icon_def = 2131231538;

  public static final int picture_icon_def_qq = 2131231539;

  public static final int picture_icon_delete = 2131231540;

  public static final int picture_icon_delete_photo = 2131231541;

  public static final int picture_icon_grey_org_normal = 2131231542;

  public static final int picture_icon_more = 2131231543;

  public static final int picture_icon_no_data = 2131231544;

  public static final int picture_icon_orange_arrow_down = 2131231545;

  public static final int picture_icon_orange_arrow_up = 2131231546;

  public static final int picture_icon_org_normal = 2131231547;

  public static final int picture_icon_org_selected = 2131231548;

  public static final int picture_icon_placeholder = 2131231549;

  public static final int picture_icon_progress = 2131231550;

  public static final int picture_icon_sel = 2131231551;

  public static final int picture_icon_sel_qq = 2131231552;

  public static final int picture_icon_shadow_bg = 2131231553;

  public static final int picture_icon_video = 2131231554;

  public static final int picture_icon_video_play = 2131231555;

  public static final int picture_icon_warning = 2131231556;

  public static final int picture_icon_wechat_check = 2131231557;

  public static final int picture_icon_wechat_down = 2131231558;

  public static final int picture_icon_wechat_up = 2131231559;

  public static final int picture_image_placeholder = 2131231560;

  public static final int picture_item_select_bg = 2131231561;

  public static final int picture_layer_progress = 2131231562;

  public static final int picture_num_oval = 2131231563;

  public static final int picture_num_oval_blue = 2131231564;

  public static final int picture_num_oval_blue_def = 2131231565;

  public static final int picture_orange_oval = 2131231566;

  public static final int picture_original_blue_checkbox = 2131231567;

  public static final int picture_original_checkbox = 2131231568;

  public static final int picture_original_wechat_checkbox = 2131231569;

  public static final int picture_original_wechat_normal = 2131231570;

  public static final int picture_original_wechat_selected = 2131231571;

  public static final int picture_preview_gallery_border_bg = 2131231572;

  /**
   * 0x7F080355 (index 853). The values are written as decimal literals, but 2131231573 and
   * 0x7F080355 are the same int, so either form works in a comparison or in a test that checks a
   * mapping.
   */
  public static final int picture_sb_thumb = 2131231573;

  public static final int picture_seek_bar_thumb_normal = 2131231574;

  public static final int picture_seek_bar_thumb_pressed = 2131231575;

  public static final int picture_send_button_bg = 2131231576;

  public static final int picture_send_button_default_bg = 2131231577;

  public static final int picture_view_normal = 2131231578;

  public static final int picture_view_press = 2131231579;

  public static final int picture_wechat_num_oval_normal = 2131231580;

  public static final int picture_wechat_num_oval_selected = 2131231581;

  public static final int picture_wechat_num_selector = 2131231582;

  public static final int picture_wechat_select_cb = 2131231583;

  public static final int places_autocomplete_toolbar_shadow = 2131231584;

  public static final int places_powered_by_google_dark = 2131231585;

  public static final int places_powered_by_google_light = 2131231586;

  public static final int play = 2131231587;

  public static final int player_small_navigation_window_bg = 2131231588;

  public static final int player_small_navigation_window_inner_bg = 2131231589;

  public static final int player_small_radar_window_bg = 2131231590;

  public static final int player_small_radar_window_inner_bg = 2131231591;

  public static final int player_thumb = 2131231592;

  public static final int pointer = 2131231593;

  public static final int pop_border_bg = 2131231594;

  public static final int progress_horizontal = 2131231595;

  public static final int ptzview_feedback_down = 2131231596;

  public static final int ptzview_feedback_left = 2131231597;

  public static final int ptzview_feedback_right = 2131231598;

  public static final int ptzview_feedback_up = 2131231599;

  public static final int qrcode_icon = 2131231600;

  /**
   * 2131231601 = 0x7F080371, index 881. Nothing here checks a value at run time. A wrong number
   * only shows up when Android looks it up, as Resources.NotFoundException if the resource table
   * has no entry with that ID.
   */
  public static final int quantum_ic_arrow_back_grey600_24 = 2131231601;

  public static final int quantum_ic_clear_grey600_24 = 2131231602;

  public static final int quantum_ic_cloud_off_vd_theme_24 = 2131231603;

  public static final int quantum_ic_search_grey600_24 = 2131231604;

  public static final int radar_icon_camera = 2131231605;

  public static final int radar_icon_camera_3 = 2131231606;

  public static final int radar_icon_home = 2131231607;

  public static final int radar_icon_location = 2131231608;

  public static final int radar_icon_map_2d_s = 2131231609;

  public static final int radar_icon_map_3d = 2131231610;

  public static final int radar_left_pir_color_bg = 2131231611;

  public static final int radar_right_pir_color_bg = 2131231612;

  public static final int radar_seekbar_thumb = 2131231613;

  public static final int radio_selected_image = 2131231614;

  public static final int radio_selected_wode = 2131231615;

  public static final int radio_selector = 2131231616;

  public static final int radio_unselected = 2131231617;

  public static final int radio_unselected_image = 2131231618;

  public static final int reading_book = 2131231619;

  public static final int reading_book2 = 2131231620;

  public static final int rec_stop_btn = 2131231621;

  public static final int red_sold_round_gay = 2131231622;

  public static final int red_sold_round_sel = 2131231623;

  public static final int resource_default = 2131231624;

  public static final int ripple_bg = 2131231625;

  public static final int rotate_loading_icon = 2131231626;

  public static final int rsb_default_thumb = 2131231627;

  /**
   * Index 908 = 0x38C. The difference between two fields equals the slots between them: 908 - 881
   * = 27, and 27 fields separate this one from 0x371.
   */
  public static final int scene_item_bg = 2131231628;

  public static final int scene_previewimage = 2131231629;

  public static final int sd_error1 = 2131231630;

  public static final int sd_error2 = 2131231631;

  public static final int sd_error3 = 2131231632;

  public static final int sd_formatting = 2131231633;

  public static final int sd_play_pause_selector = 2131231634;

  public static final int security_away = 2131231635;

  public static final int security_away_n = 2131231636;

  public static final int security_event_item_bg_select = 2131231637;

  public static final int security_event_item_bg_unselect = 2131231638;

  public static final int security_event_item_icon_event_default_bg = 2131231639;

  public static final int security_event_item_icon_event_selected_bg = 2131231640;

  public static final int security_icon_alarm = 2131231641;

  public static final int security_item_bg = 2131231642;

  public static final int security_off = 2131231643;

  public static final int security_off_n = 2131231644;

  public static final int security_previewimage = 2131231645;

  public static final int security_stay = 2131231646;

  public static final int security_stay_n = 2131231647;

  public static final int seekbar_background = 2131231648;

  public static final int seekbar_progress = 2131231649;

  public static final int seekbar_second_shape = 2131231650;

  public static final int seekbar_thumb_selector = 2131231651;

  public static final int selected_background = 2131231652;

  public static final int selected_background_custom = 2131231653;

  public static final int selected_border_bg = 2131231654;

  public static final int selector_album_checkbox = 2131231655;

  public static final int selector_album_checkbox_aidot = 2131231656;

  public static final int selector_album_checkbox_all = 2131231657;

  public static final int selector_album_checkbox_all_aidot = 2131231658;

  public static final int selector_events_tab = 2131231659;

  public static final int selector_radiobutton = 2131231660;

  public static final int selector_sd_list_checkbox = 2131231661;

  /**
   * 2131231662 = 0x7F0803AE, index 942 = 50 + 887 + 5.
   */
  public static final int shap_btn_normal = 2131231662;

  public static final int shap_btn_normal_blue = 2131231663;

  public static final int shap_btn_press = 2131231664;

  public static final int shap_btn_press_blue = 2131231665;

  public static final int shap_btn_useable = 2131231666;

  public static final int shap_float_view_bg = 2131231667;

  public static final int shape_breath = 2131231668;

  public static final int shape_c10_all = 2131231669;

  public static final int shape_c11_white_2px = 2131231670;

  public static final int shape_c12_all = 2131231671;

  public static final int shape_c12_disable = 2131231672;

  public static final int shape_c12_enable = 2131231673;

  public static final int shape_c12_enable_alarm = 2131231674;

  public static final int shape_c12_events_bg = 2131231675;

  public static final int shape_c12_white = 2131231676;

  public static final int shape_c16_all = 2131231677;

  public static final int shape_c16_tab_bg = 2131231678;

  public static final int shape_c20_all = 2131231679;

  public static final int shape_c2_all = 2131231680;

  public static final int shape_c4_all = 2131231681;

  public static final int shape_c4_btn_redeem = 2131231682;

  public static final int shape_c6_btn_yes = 2131231683;

  public static final int shape_c6_selected = 2131231684;

  public static final int shape_c6_unselected = 2131231685;

  public static final int shape_c8_all = 2131231686;

  public static final int shape_c8_black = 2131231687;

  public static final int shape_c8_disable = 2131231688;

  public static final int shape_c8_enable = 2131231689;

  public static final int shape_c8_selected = 2131231690;

  public static final int shape_c8_slider_color = 2131231691;

  public static final int shape_c8_unselected = 2131231692;

  public static final int shape_circle_5dp = 2131231693;

  public static final int shape_circle_f2b634 = 2131231694;

  public static final int shape_circle_f5515b = 2131231695;

  public static final int shape_circle_offline = 2131231696;

  public static final int shape_circle_online = 2131231697;

  public static final int shape_circle_red = 2131231698;

  public static final int shape_circle_yellow = 2131231699;

  /**
   * 0x7F0803D4, index 980. The span to the last field is 1096 - 980 = 116 slots, and each of them
   * holds a field.
   */
  public static final int shape_white_dialog_with_corner_lefttop_bg = 2131231700;

  public static final int sign_in_empty = 2131231701;

  public static final int slider = 2131231702;

  public static final int small_red_tips_bg = 2131231703;

  public static final int snap_shot_img_out_bg = 2131231704;

  public static final int sos = 2131231705;

  public static final int tab_indicator = 2131231706;

  public static final int tab_shadow = 2131231707;

  public static final int temperature_warm = 2131231708;

  public static final int test_custom_background = 2131231709;

  public static final int test_level_drawable = 2131231710;

  public static final int title_bg = 2131231711;

  public static final int toast_radius = 2131231712;

  public static final int tooltip_frame_dark = 2131231713;

  public static final int tooltip_frame_light = 2131231714;

  public static final int top_item_bg = 2131231715;

  public static final int trans_marker = 2131231716;

  public static final int translucent_black_border_bg = 2131231717;

  /**
   * 2131231718 = 0x7F0803E6, index 998, just below 0x3FF. A few fields further on, the index
   * passes 1023.
   */
  public static final int ucrop_crop = 2131231718;

  public static final int ucrop_gif_bg = 2131231719;

  public static final int ucrop_ic_angle = 2131231720;

  public static final int ucrop_ic_crop = 2131231721;

  public static final int ucrop_ic_crop_unselected = 2131231722;

  public static final int ucrop_ic_cross = 2131231723;

  public static final int ucrop_ic_default_video = 2131231724;

  public static final int ucrop_ic_done = 2131231725;

  public static final int ucrop_ic_next = 2131231726;

  public static final int ucrop_ic_reset = 2131231727;

  public static final int ucrop_ic_rotate = 2131231728;

  public static final int ucrop_ic_rotate_unselected = 2131231729;

  public static final int ucrop_ic_scale = 2131231730;

  public static final int ucrop_ic_scale_unselected = 2131231731;

  public static final int ucrop_oval_true = 2131231732;

  public static final int ucrop_rotate = 2131231733;

  public static final int ucrop_scale = 2131231734;

  public static final int ucrop_shadow_upside = 2131231735;

  public static final int ucrop_vector_ic_crop = 2131231736;

  public static final int ucrop_vector_loader = 2131231737;

  public static final int ucrop_vector_loader_animated = 2131231738;

  public static final int ucrop_wrapper_controls_shape = 2131231739;

  public static final int unselected_border_bg = 2131231740;

  public static final int upgrade_progressbar_bg = 2131231741;

  /**
   * 0x7F0803FE, index 1022; the next value, 0x3FF = 1023, has all ten low bits set.
   */
  public static final int vector_drawable_event_icon_security_car = 2131231742;

  public static final int vector_drawable_event_icon_security_cat = 2131231743;

  /**
   * 2131231744 = 0x7F080400: the index reaches 1024 and no longer fits in 10 bits. The type byte
   * 0x08 and package byte 0x7F are unchanged across this carry. Nothing in the values limits the
   * index below 0xFFFF (65535).
   */
  public static final int vector_drawable_event_icon_security_face = 2131231744;

  public static final int vector_drawable_event_icon_security_fire = 2131231745;

  public static final int vector_drawable_event_icon_security_human_detect = 2131231746;

  public static final int vector_drawable_event_icon_security_linked_alarm = 2131231747;

  public static final int vector_drawable_event_icon_security_motion_detect = 2131231748;

  public static final int vector_drawable_event_icon_security_package = 2131231749;

  public static final int vector_drawable_event_icon_security_pet_detect = 2131231750;

  public static final int vector_drawable_lds_ipc_cloudplayback_image_holder = 2131231751;

  public static final int vector_event_event_icon_fall = 2131231752;

  public static final int vector_event_icon_alarming = 2131231753;

  public static final int vector_event_icon_animal_detect = 2131231754;

  public static final int vector_event_icon_baby_cry = 2131231755;

  public static final int vector_event_icon_crossout_detect = 2131231756;

  public static final int vector_event_icon_glass_break_alarm = 2131231757;

  public static final int vector_event_icon_lens_cover_alarm = 2131231758;

  public static final int vector_event_icon_lingered_detect = 2131231759;

  public static final int vector_event_icon_posture_detect = 2131231760;

  public static final int vector_event_icon_sd_full = 2131231761;

  public static final int vector_event_icon_smoke_detected = 2131231762;

  public static final int vector_event_icon_sound_detected = 2131231763;

  public static final int vector_event_icon_storage_full = 2131231764;

  public static final int vector_event_icon_tamper_detect = 2131231765;

  public static final int vector_event_icon_temperature_alarm = 2131231766;

  /**
   * 2131231767 = 0x7F080417, index 1047 = 50 + 992 + 5.
   */
  public static final int ver_ic_onoff_selector = 2131231767;

  public static final int ver_light_off = 2131231768;

  public static final int ver_light_on = 2131231769;

  public static final int vertical_dashed_line = 2131231770;

  public static final int video_back_selector = 2131231771;

  public static final int video_microphone_selector = 2131231772;

  public static final int video_volume_selector = 2131231773;

  public static final int view_syllabus_active_mark_background = 2131231774;

  public static final int view_syllabus_mark_background = 2131231775;

  public static final int view_syllabus_unactive_mark_background = 2131231776;

  public static final int watch_movie = 2131231777;

  public static final int white_border_bg = 2131231778;

  public static final int white_border_bg2 = 2131231779;

  public static final int white_ptz_click_down = 2131231780;

  public static final int white_ptz_click_left = 2131231781;

  public static final int white_ptz_click_right = 2131231782;

  public static final int white_ptz_click_up = 2131231783;

  /**
   * 0x7F080428, index 1064. 32 fields follow this one, ending at index 1096.
   */
  public static final int zma_default_notification_icon = 2131231784;

  public static final int zuia_animation_loading_juggle = 2131231785;

  public static final int zuia_animation_typing_indicator = 2131231786;

  public static final int zuia_avatar_circular_background = 2131231787;

  public static final int zuia_avatar_default = 2131231788;

  public static final int zuia_cursor_background = 2131231789;

  public static final int zuia_ic_arrow_back = 2131231790;

  public static final int zuia_ic_attach = 2131231791;

  public static final int zuia_ic_camera = 2131231792;

  public static final int zuia_ic_file = 2131231793;

  public static final int zuia_ic_gallery = 2131231794;

  public static final int zuia_ic_send = 2131231795;

  /**
   * Index 1076 = 0x434. Reading a constant variable such as this one does not trigger
   * initialisation of this class, by Java's class-initialisation rules. Since every field is
   * final, no code can write to it either.
   */
  public static final int zuia_image_cell_message_inbound_shape_middle = 2131231796;

  public static final int zuia_image_cell_message_inbound_shape_single = 2131231797;

  public static final int zuia_image_cell_message_outbound_shape_middle = 2131231798;

  public static final int zuia_image_cell_message_outbound_shape_single = 2131231799;

  public static final int zuia_message_cell_inbound_shape_bottom = 2131231800;

  public static final int zuia_message_cell_inbound_shape_middle = 2131231801;

  public static final int zuia_message_cell_inbound_shape_single = 2131231802;

  public static final int zuia_message_cell_inbound_shape_top = 2131231803;

  public static final int zuia_message_cell_outbound_shape_bottom = 2131231804;

  public static final int zuia_message_cell_outbound_shape_middle = 2131231805;

  public static final int zuia_message_cell_outbound_shape_single = 2131231806;

  public static final int zuia_message_cell_outbound_shape_top = 2131231807;

  public static final int zuia_message_status_inbound = 2131231808;

  public static final int zuia_message_status_outbound_failed = 2131231809;

  public static final int zuia_message_status_outbound_sending = 2131231810;

  public static final int zuia_message_status_outbound_sent = 2131231811;

  public static final int zuia_quick_reply_option_background = 2131231812;

  public static final int zuia_retry_image = 2131231813;

  public static final int zuia_skeleton_loader_inbound = 2131231814;

  public static final int zuia_skeleton_loader_outbound = 2131231815;

  /**
   * Last and largest value: 2131231816 = 0x7F080448, index 1096. From the first index 50 to here
   * is 1046 steps: 1041 following fields plus the five skipped numbers. The class therefore
   * declares 1042 fields, each inside 0x7F080000 to 0x7F08FFFF.
   */
  public static final int zxl_torch_selector = 2131231816;

  /**
   * This private no-argument constructor is the only constructor, so no outside code can create an
   * instance or declare a subclass. Nothing inside calls it either, so no instance ever exists and
   * every member is reached through the class name.
   */
  private R$drawable() {}
}
