/*
 * Holds int handles for the text resources of an Android module, each one a public static final
 * field whose value a resource lookup such as Resources.getString(int) takes to return the
 * localized text. The class has no behaviour and no instance state: callers only read the
 * constants. Because each field is a static final int set from a literal, it is a compile-time
 * constant that javac copies into every class that reads it. Changing a value here therefore has
 * no effect on classes that were already compiled until they are compiled again. Those constants
 * can also serve as case labels in a switch.
 */
package com.garnorex.module_base;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated from outside. Every member is reached statically, as in R$string.ok. The dollar
 * sign is a legal Java identifier character, so the class name must be typed exactly as it stands
 * wherever it is imported or referenced.
 */
public final class R$string {
    /**
     * Fri holds 2131820544, the smallest value in the class. The seven day names are ordered by
     * text (Fri, Mon, Sat, Sun, Thur, Tues, Wed), not by weekday. Code that maps a weekday index
     * to a field must therefore use an explicit table, not arithmetic from Fri. For example, Fri +
     * 1 gives 2131820545, which is Mon, not Sat.
     */
    public static final int Fri = 2131820544;
    public static final int Mon = 2131820545;
    /**
     * Sat is 2131820547 while Mon is 2131820545, so 2131820546 is held by no field in this class.
     * A lookup with that number can still succeed or fail depending on the resource table, not on
     * this class. Adjacent values here are not guaranteed to differ by one.
     */
    public static final int Sat = 2131820547;
    public static final int Sun = 2131820548;
    public static final int Thur = 2131820549;
    public static final int Tues = 2131820550;
    public static final int Wed = 2131820551;
    /**
     * A Java identifier cannot begin with a digit, so any new name added in this style must keep a
     * leading letter or underscore to compile. The fields are referenced exactly as spelled, for
     * example R$string._0_5px.
     */
    public static final int _0_5px = 2131820552;
    public static final int _1px = 2131820553;
    public static final int _2k = 2131820554;
    public static final int _2k_res = 2131820555;
    public static final int _2px = 2131820556;
    public static final int _3k = 2131820557;
    public static final int _4k = 2131820558;
    public static final int _auto_resulution = 2131820559;
    /**
     * The run from here to abc_toolbar_collapse_description has 27 fields holding 2131820560
     * through 2131820586, each one more than the field above it. Even so, no caller should compute
     * one of them from another, because an added or removed name shifts every later value.
     */
    public static final int abc_action_bar_home_description = 2131820560;
    public static final int abc_action_bar_up_description = 2131820561;
    public static final int abc_action_menu_overflow_description = 2131820562;
    public static final int abc_action_mode_done = 2131820563;
    public static final int abc_activity_chooser_view_see_all = 2131820564;
    public static final int abc_activitychooserview_choose_application = 2131820565;
    public static final int abc_capital_off = 2131820566;
    public static final int abc_capital_on = 2131820567;
    public static final int abc_menu_alt_shortcut_label = 2131820568;
    public static final int abc_menu_ctrl_shortcut_label = 2131820569;
    public static final int abc_menu_delete_shortcut_label = 2131820570;
    public static final int abc_menu_enter_shortcut_label = 2131820571;
    public static final int abc_menu_function_shortcut_label = 2131820572;
    public static final int abc_menu_meta_shortcut_label = 2131820573;
    public static final int abc_menu_shift_shortcut_label = 2131820574;
    public static final int abc_menu_space_shortcut_label = 2131820575;
    public static final int abc_menu_sym_shortcut_label = 2131820576;
    public static final int abc_prepend_shortcut_label = 2131820577;
    public static final int abc_search_hint = 2131820578;
    public static final int abc_searchview_description_clear = 2131820579;
    public static final int abc_searchview_description_query = 2131820580;
    public static final int abc_searchview_description_search = 2131820581;
    public static final int abc_searchview_description_submit = 2131820582;
    public static final int abc_searchview_description_voice = 2131820583;
    public static final int abc_shareactionprovider_share_with = 2131820584;
    public static final int abc_shareactionprovider_share_with_application = 2131820585;
    public static final int abc_toolbar_collapse_description = 2131820586;
    /**
     * add_manually is 2131820588 and the field above holds 2131820586, so 2131820587 belongs to no
     * field here.
     */
    public static final int add_manually = 2131820588;
    /**
     * This field holds 2131820590, one step past a skipped 2131820589. The 30 fields from
     * ai_chat_aibot to ai_chat_thinking then run without a gap, from 2131820591 to 2131820620.
     */
    public static final int ai_capture_img_tips = 2131820590;
    public static final int ai_chat_aibot = 2131820591;
    public static final int ai_chat_aibot_default_tip = 2131820592;
    public static final int ai_chat_edit_hint = 2131820593;
    public static final int ai_chat_effect = 2131820594;
    public static final int ai_chat_effect_apply_fail = 2131820595;
    public static final int ai_chat_effect_apply_success = 2131820596;
    public static final int ai_chat_effect_generate_more = 2131820597;
    public static final int ai_chat_favorite_delete_fail = 2131820598;
    public static final int ai_chat_favorite_delete_success = 2131820599;
    public static final int ai_chat_favorite_fail = 2131820600;
    public static final int ai_chat_favorite_success = 2131820601;
    public static final int ai_chat_favorite_upload_icon_fail = 2131820602;
    public static final int ai_chat_feedback_empty_tip = 2131820603;
    public static final int ai_chat_feedback_fail = 2131820604;
    public static final int ai_chat_feedback_success = 2131820605;
    public static final int ai_chat_hold_to_talk = 2131820606;
    public static final int ai_chat_holding = 2131820607;
    public static final int ai_chat_listening = 2131820608;
    public static final int ai_chat_photo_effect_preview_refresh = 2131820609;
    public static final int ai_chat_photo_image_title = 2131820610;
    public static final int ai_chat_photo_promot_take_photo_item1 = 2131820611;
    public static final int ai_chat_photo_promot_take_photo_item2 = 2131820612;
    public static final int ai_chat_photo_promot_take_photo_tip = 2131820613;
    public static final int ai_chat_photo_prompt_recommend_tap_tip = 2131820614;
    public static final int ai_chat_recommend_tab_latest = 2131820615;
    public static final int ai_chat_recommend_tab_polular = 2131820616;
    public static final int ai_chat_tab_photo_prompt = 2131820617;
    public static final int ai_chat_tab_voice_prompt = 2131820618;
    public static final int ai_chat_theme = 2131820619;
    public static final int ai_chat_thinking = 2131820620;
    /**
     * The five feedback tag fields hold 2131820621 to 2131820625 in text order of their suffixes.
     * Code that offers these as choices should list the fields it wants by name, since their value
     * order follows spelling and not any order shown on screen.
     */
    public static final int ai_feedback_tag_illusion = 2131820621;
    public static final int ai_feedback_tag_misunderstanding = 2131820622;
    public static final int ai_feedback_tag_operational_error = 2131820623;
    public static final int ai_feedback_tag_others = 2131820624;
    public static final int ai_feedback_tag_unsupported_feature = 2131820625;
    public static final int alarm = 2131820626;
    public static final int alarm_cancel = 2131820627;
    public static final int alarmon_tips_content = 2131820628;
    public static final int alarmon_tips_title = 2131820629;
    public static final int album = 2131820630;
    public static final int album_empty_tips = 2131820631;
    public static final int album_guide_desc1 = 2131820632;
    public static final int album_guide_desc2 = 2131820633;
    public static final int album_guide_subtitle = 2131820634;
    public static final int album_guide_title = 2131820635;
    public static final int album_permission = 2131820636;
    public static final int album_permission_go_setting = 2131820637;
    public static final int all = 2131820638;
    /**
     * app_name is 2131820643 and the field above, all, is 2131820638, so the four values
     * 2131820639 to 2131820642 belong to no field in this class.
     */
    public static final int app_name = 2131820643;
    public static final int appbar_scrolling_view_behavior = 2131820646;
    public static final int applink_tip = 2131820647;
    public static final int applink_title = 2131820648;
    public static final int bluetooth_unsupport = 2131820652;
    public static final int bottom_sheet_behavior = 2131820653;
    /**
     * The seven call notification fields hold the consecutive values 2131820659 to 2131820665.
     */
    public static final int call_notification_answer_action = 2131820659;
    public static final int call_notification_answer_video_action = 2131820660;
    public static final int call_notification_decline_action = 2131820661;
    public static final int call_notification_hang_up_action = 2131820662;
    public static final int call_notification_incoming_text = 2131820663;
    public static final int call_notification_ongoing_text = 2131820664;
    public static final int call_notification_screening_text = 2131820665;
    public static final int camera = 2131820666;
    public static final int camera_guide_desc1 = 2131820667;
    public static final int camera_guide_desc2 = 2131820668;
    public static final int camera_guide_subtitle = 2131820669;
    public static final int camera_permission = 2131820670;
    public static final int camera_permission_go_setting = 2131820671;
    public static final int camera_type_dialog_title = 2131820672;
    public static final int camera_type_record_video = 2131820673;
    public static final int camera_type_take_photo = 2131820674;
    public static final int can_not_play = 2131820675;
    public static final int cancel = 2131820676;
    /**
     * This field is 2131820677 and the next, character_counter_pattern, is 2131820679, so
     * 2131820678 has no field here. Each field is read on its own and never as an offset from a
     * neighbour.
     */
    public static final int character_counter_content_description = 2131820677;
    public static final int character_counter_pattern = 2131820679;
    public static final int click_fast_hint = 2131820682;
    public static final int click_reload = 2131820683;
    public static final int click_to = 2131820684;
    public static final int close_microphone = 2131820685;
    public static final int close_record = 2131820686;
    public static final int cloud_service = 2131820687;
    /**
     * compose_fail is 2131820708 while cloud_service above it is 2131820687. That leaves the 20
     * values 2131820688 to 2131820707 without a field in this class.
     */
    public static final int compose_fail = 2131820708;
    public static final int confirm = 2131820710;
    public static final int continue_record = 2131820711;
    public static final int data_load_fail = 2131820712;
    /**
     * Like every field in the class, this one holds a resource handle, not the text itself. Its
     * text is obtained only through a resource lookup with this int. Concatenating the field into
     * a String or calling String.valueOf on it yields the digits 2131820713, not the stored text.
     * A method overloaded for int and CharSequence picks the int overload when given the field
     * directly.
     */
    public static final int default_notification_channel_id = 2131820713;
    public static final int del_one_photo_tips = 2131820715;
    public static final int del_one_video_tips = 2131820716;
    public static final int del_photo_tips = 2131820717;
    public static final int del_video_tips = 2131820718;
    public static final int delete = 2131820719;
    public static final int delete_event_tip = 2131820720;
    public static final int delete_failed = 2131820721;
    public static final int delete_long_event_tip = 2131820723;
    public static final int delete_success = 2131820724;
    public static final int device_bluetooth_unsupport = 2131820725;
    public static final int device_update_tip = 2131820727;
    public static final int discovery_new_version = 2131820728;
    public static final int diy_share_video_compress = 2131820729;
    public static final int done = 2131820730;
    public static final int enable_camera = 2131820731;
    public static final int enable_camera_desc = 2131820732;
    public static final int enable_camera_scan = 2131820733;
    public static final int event = 2131820735;
    public static final int event_record = 2131820736;
    public static final int events = 2131820737;
    public static final int exit_live_tips = 2131820738;
    public static final int fab_transformation_scrim_behavior = 2131820740;
    public static final int fab_transformation_sheet_behavior = 2131820741;
    public static final int face_tips_trun_left = 2131820742;
    public static final int face_tips_trun_right = 2131820743;
    public static final int face_tips_update = 2131820744;
    public static final int fail_setup_relay = 2131820747;
    public static final int fail_update = 2131820748;
    public static final int failed_operation = 2131820749;
    public static final int feedback_fail = 2131820751;
    public static final int feedback_success = 2131820752;
    public static final int flash_off = 2131820753;
    public static final int flash_on = 2131820754;
    public static final int free_questionnaire = 2131820755;
    public static final int free_trail = 2131820756;
    public static final int get_batch_put_url_fail = 2131820758;
    public static final int get_success = 2131820759;
    /**
     * Field names are case-sensitive, so gpsNotifyMsg and gpsnotifymsg would be different
     * identifiers. Renaming any field here breaks compilation of every source file that refers to
     * the old name.
     */
    public static final int gpsNotifyMsg = 2131820764;
    public static final int gpsNotifyMsg_ssid = 2131820765;
    public static final int gps_error_tips = 2131820766;
    public static final int gps_to_add_devices = 2131820767;
    public static final int hd_poor = 2131820771;
    public static final int hd_res = 2131820772;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820773;
    public static final int high_definition = 2131820774;
    public static final int hold_and_speak = 2131820775;
    public static final int human_tracking = 2131820776;
    public static final int ijkplayer_dummy = 2131820778;
    public static final int ipc_activate_free_trial = 2131820780;
    public static final int ipc_album = 2131820781;
    public static final int ipc_playback_ai_feed_back_next = 2131820782;
    public static final int ipc_playback_ai_feed_back_share_policy = 2131820783;
    public static final int ipc_playback_ai_feed_back_share_this_video = 2131820784;
    public static final int ipc_player_error_tip = 2131820785;
    public static final int ipc_player_no_video = 2131820786;
    public static final int ipc_player_select_video = 2131820787;
    public static final int ipc_redeem_btn = 2131820788;
    public static final int is_the_event_acc_ident = 2131820789;
    public static final int later = 2131820791;
    public static final int lds_activity_zone_msg = 2131820793;
    public static final int lds_ai_apply = 2131820794;
    public static final int lds_ai_no = 2131820795;
    public static final int lds_ai_protection = 2131820796;
    public static final int lds_ai_protection_ina = 2131820797;
    public static final int lds_ai_protection_tips1 = 2131820798;
    public static final int lds_ai_protection_tips2 = 2131820799;
    public static final int lds_ai_protection_tips3 = 2131820800;
    public static final int lds_ai_protection_tips4 = 2131820801;
    public static final int lds_ai_subscribe = 2131820802;
    public static final int lds_area_event = 2131820804;
    public static final int lds_attention = 2131820805;
    public static final int lds_auto_alarm_tips = 2131820806;
    public static final int lds_btn_tip_connection_test = 2131820807;
    public static final int lds_btn_tip_report_issue = 2131820808;
    public static final int lds_btn_tip_upgrade_app = 2131820809;
    public static final int lds_btn_tip_upgrade_version = 2131820810;
    public static final int lds_content_report_issue_tip = 2131820811;
    public static final int lds_critical_battery = 2131820812;
    public static final int lds_deleting = 2131820813;
    public static final int lds_device_back_online = 2131820814;
    public static final int lds_do_it_later = 2131820815;
    public static final int lds_door_bell_han_off = 2131820816;
    public static final int lds_door_bell_han_on = 2131820817;
    public static final int lds_door_bell_mic_off = 2131820818;
    public static final int lds_door_bell_mic_on = 2131820819;
    public static final int lds_door_bell_pick_up_fail = 2131820820;
    public static final int lds_door_bell_some_one_ring = 2131820821;
    public static final int lds_download = 2131820822;
    public static final int lds_download_cancel = 2131820823;
    public static final int lds_download_fail = 2131820824;
    public static final int lds_download_replace_tips = 2131820825;
    public static final int lds_download_stopped = 2131820826;
    public static final int lds_download_suc = 2131820827;
    public static final int lds_downloading = 2131820828;
    public static final int lds_event_sunrise = 2131820829;
    public static final int lds_event_sunset = 2131820830;
    public static final int lds_event_video_size = 2131820831;
    public static final int lds_events = 2131820832;
    public static final int lds_f3_auto_mode = 2131820833;
    public static final int lds_f3_manuel_mode = 2131820834;
    public static final int lds_feedback_content = 2131820835;
    public static final int lds_feedback_title = 2131820836;
    public static final int lds_format = 2131820837;
    public static final int lds_format_faile = 2131820838;
    public static final int lds_format_faile_tips = 2131820839;
    public static final int lds_get_sd_fail = 2131820840;
    public static final int lds_has_no_net_tip_first_word = 2131820841;
    public static final int lds_has_no_net_tip_second_word = 2131820842;
    public static final int lds_incom_records = 2131820843;
    public static final int lds_incom_records_isee = 2131820844;
    public static final int lds_incom_records_tips = 2131820845;
    public static final int lds_ipc_continue_subscription = 2131820846;
    public static final int lds_ipc_deveice_deleted_tip = 2131820847;
    public static final int lds_ipc_device_upgrading_tip = 2131820848;
    public static final int lds_ipc_disarm = 2131820849;
    public static final int lds_ipc_dismiss = 2131820850;
    /**
     * The twelve month fields are ordered by the text of their suffix: 1, 10, 11, 12, then 2
     * through 9. Month 1 is 2131820851 and month 10 is 2131820852, but month 2 is 2131820855, four
     * above month 1. Code that picks a month string must use a twelve-entry table of these fields.
     * Computing lds_ipc_expire_month_1 plus (n minus 1) would return the month 10 text for n equal
     * to 2.
     */
    public static final int lds_ipc_expire_month_1 = 2131820851;
    public static final int lds_ipc_expire_month_10 = 2131820852;
    public static final int lds_ipc_expire_month_11 = 2131820853;
    public static final int lds_ipc_expire_month_12 = 2131820854;
    public static final int lds_ipc_expire_month_2 = 2131820855;
    public static final int lds_ipc_expire_month_3 = 2131820856;
    public static final int lds_ipc_expire_month_4 = 2131820857;
    public static final int lds_ipc_expire_month_5 = 2131820858;
    public static final int lds_ipc_expire_month_6 = 2131820859;
    public static final int lds_ipc_expire_month_7 = 2131820860;
    public static final int lds_ipc_expire_month_8 = 2131820861;
    public static final int lds_ipc_expire_month_9 = 2131820862;
    public static final int lds_ipc_join = 2131820863;
    public static final int lds_ipc_join_winees_facebook_group = 2131820864;
    public static final int lds_ipc_live_tip_another_device_resolution = 2131820865;
    public static final int lds_ipc_live_tip_long_loading_tip = 2131820866;
    public static final int lds_ipc_sec_cams = 2131820867;
    public static final int lds_ipc_sort = 2131820868;
    public static final int lds_ipc_subscription_will_expired = 2131820869;
    public static final int lds_ipc_timeoffset_error = 2131820870;
    public static final int lds_join_now = 2131820871;
    public static final int lds_live_analyse_app_network_unavailable_content = 2131820872;
    public static final int lds_live_analyse_app_network_unavailable_title = 2131820873;
    public static final int lds_live_analyse_app_network_unconnected_content = 2131820874;
    public static final int lds_live_analyse_app_network_unconnected_title = 2131820875;
    public static final int lds_live_analyse_device_network_unavailable_content = 2131820876;
    public static final int lds_live_analyse_device_network_unavailable_title = 2131820877;
    public static final int lds_live_analyse_device_network_unconnected_content = 2131820878;
    public static final int lds_live_analyse_device_network_unconnected_title = 2131820879;
    /**
     * The three connection step fields are ordered by suffix text, so step_one is 2131820880,
     * step_three is 2131820881 and step_two is 2131820882. Code that walks the steps must list
     * them as one, two, three by name; stepping by value would show three before two.
     */
    public static final int lds_live_connect_step_one = 2131820880;
    public static final int lds_live_connect_step_three = 2131820881;
    public static final int lds_live_connect_step_two = 2131820882;
    public static final int lds_live_disarm_toast_tip = 2131820883;
    public static final int lds_live_reconnect_and_test_tips_offline_content = 2131820884;
    public static final int lds_live_reconnect_tips_connect_fail_content1 = 2131820885;
    public static final int lds_live_reconnect_tips_connect_fail_content2 = 2131820886;
    public static final int lds_live_reconnect_tips_connect_fail_content3 = 2131820887;
    public static final int lds_live_reconnect_tips_connect_fail_error_code = 2131820888;
    public static final int lds_live_reconnect_tips_connect_fail_title = 2131820889;
    public static final int lds_live_reconnect_tips_maximum_connection_content = 2131820890;
    public static final int lds_live_reconnect_tips_offline_content1 = 2131820891;
    public static final int lds_live_reconnect_tips_offline_content2 = 2131820892;
    public static final int lds_live_reconnect_tips_offline_title = 2131820893;
    public static final int lds_live_reconnect_tips_update_app_content = 2131820894;
    public static final int lds_live_reconnect_tips_update_camera_firmware_content = 2131820895;
    public static final int lds_live_stream = 2131820896;
    public static final int lds_low_battery_tips = 2131820897;
    public static final int lds_ls101_recommended_desc = 2131820898;
    public static final int lds_m2x_recommended_desc = 2131820899;
    public static final int lds_matter_continue_cancel = 2131820900;
    public static final int lds_matter_continue_continue = 2131820901;
    public static final int lds_matter_continue_to_add = 2131820902;
    public static final int lds_matter_uncertified_device = 2131820903;
    /**
     * lds_max is 2131820904 and lds_min is 2131820905, one apart in text order of their names.
     */
    public static final int lds_max = 2131820904;
    public static final int lds_min = 2131820905;
    public static final int lds_more = 2131820906;
    public static final int lds_motion = 2131820907;
    public static final int lds_no_sd = 2131820908;
    public static final int lds_ota_tips = 2131820909;
    public static final int lds_person = 2131820910;
    public static final int lds_photo_check_tips1 = 2131820911;
    public static final int lds_photo_check_tips2 = 2131820912;
    public static final int lds_photo_subscribe_tips1 = 2131820913;
    public static final int lds_photo_subscribe_tips2 = 2131820914;
    public static final int lds_playback_video_statue_expired = 2131820915;
    public static final int lds_playback_video_statue_incomplete = 2131820916;
    public static final int lds_playback_video_statue_incomplete_tip = 2131820917;
    public static final int lds_privacy_activity_zone_msg = 2131820918;
    public static final int lds_privacy_zone_msg = 2131820919;
    public static final int lds_radar_map_add_fail = 2131820920;
    public static final int lds_radar_map_add_success = 2131820921;
    public static final int lds_radar_map_delete = 2131820922;
    public static final int lds_radar_map_delete_content = 2131820923;
    public static final int lds_radar_map_first_step = 2131820924;
    public static final int lds_radar_map_first_step_2 = 2131820925;
    public static final int lds_radar_map_first_step_3 = 2131820926;
    public static final int lds_radar_map_location_permission_content = 2131820927;
    public static final int lds_radar_map_location_permission_title = 2131820928;
    public static final int lds_radar_map_title = 2131820929;
    public static final int lds_recommended_title = 2131820930;
    public static final int lds_replace = 2131820931;
    public static final int lds_report_issue_i_see = 2131820932;
    public static final int lds_report_issue_success = 2131820933;
    public static final int lds_report_issue_tip_miss_records = 2131820934;
    public static final int lds_report_issue_tip_mssing_events = 2131820935;
    public static final int lds_report_issue_tip_test_content = 2131820936;
    public static final int lds_report_issue_tip_test_title = 2131820937;
    public static final int lds_save_pre = 2131820938;
    public static final int lds_screen_stitch = 2131820939;
    public static final int lds_sd_card_delete_limit_tips = 2131820940;
    public static final int lds_sd_card_group_deselect_branche = 2131820941;
    public static final int lds_sd_card_group_select_branche = 2131820942;
    public static final int lds_sd_err2 = 2131820943;
    public static final int lds_sd_err3 = 2131820944;
    public static final int lds_sd_formatting = 2131820945;
    public static final int lds_sd_formatting_tips = 2131820946;
    public static final int lds_sd_reconnect_tips = 2131820947;
    public static final int lds_sdcard_radar_expand = 2131820948;
    public static final int lds_service_upgrade = 2131820949;
    public static final int lds_share = 2131820950;
    public static final int lds_share_fail = 2131820951;
    public static final int lds_stitch_auto_tips1 = 2131820952;
    public static final int lds_stitch_auto_tips2 = 2131820953;
    public static final int lds_stitch_dis = 2131820954;
    public static final int lds_stitch_tips1 = 2131820955;
    public static final int lds_stitch_tips2 = 2131820956;
    public static final int lds_stop = 2131820957;
    public static final int lds_stop_testing = 2131820958;
    public static final int lds_test_result_confirm = 2131820959;
    public static final int lds_test_result_connection_success = 2131820960;
    public static final int lds_test_result_live_view = 2131820961;
    /**
     * The three test step fields happen to hold consecutive values, 2131820962 to 2131820964, in
     * the same order as their digits. That only holds because single-digit suffixes sort the same
     * as numbers; a tenth step named with a 10 would sort before 2.
     */
    public static final int lds_test_step1 = 2131820962;
    public static final int lds_test_step2 = 2131820963;
    public static final int lds_test_step3 = 2131820964;
    public static final int lds_test_step_title = 2131820965;
    public static final int lds_time_ring = 2131820966;
    public static final int lds_timealbum_leave_tips = 2131820967;
    public static final int lds_timealbum_stop_tips = 2131820968;
    public static final int lds_turn_off_alarm = 2131820969;
    public static final int lds_turn_on = 2131820970;
    public static final int lds_update_now = 2131820971;
    public static final int lds_updateing = 2131820972;
    public static final int lds_webrtc_sd_card_max_limit = 2131820973;
    public static final int lds_wifi_strength_poor = 2131820974;
    public static final int lds_wifi_strength_tips_content = 2131820975;
    public static final int lds_wifi_strength_tips_title_poor = 2131820976;
    public static final int lds_wifi_strength_tips_title_weak = 2131820977;
    public static final int lds_wifi_strength_weak = 2131820978;
    public static final int learn_more = 2131820979;
    /**
     * From here the four permission dialog fields follow learn_more at 2131820979 and run
     * 2131820980 to 2131820983 before light at 2131820984. Declaration order in this class follows
     * value, not alphabetical name, so searching by name order can miss a field.
     */
    public static final int garnorex_camera_permission_cancel = 2131820980;
    public static final int garnorex_camera_permission_content = 2131820981;
    public static final int garnorex_camera_permission_gosetting = 2131820982;
    public static final int garnorex_camera_permission_title = 2131820983;
    public static final int light = 2131820984;
    public static final int live = 2131820985;
    public static final int live_cloud_play_back_new = 2131820986;
    public static final int live_cloud_play_back_new_title = 2131820987;
    public static final int loading = 2131820988;
    public static final int location_background_disclosure_content = 2131820989;
    public static final int location_background_disclosure_settings = 2131820990;
    public static final int location_disclosure_agree = 2131820991;
    public static final int location_disclosure_content_environment = 2131820992;
    public static final int location_disclosure_content_general = 2131820993;
    public static final int location_disclosure_content_geo = 2131820994;
    public static final int location_disclosure_content_simple = 2131820995;
    public static final int location_disclosure_content_weather = 2131820996;
    public static final int location_disclosure_decline = 2131820997;
    public static final int location_disclosure_title = 2131820998;
    public static final int location_disclosure_title_background = 2131820999;
    public static final int location_permission_to_add_devices = 2131821000;
    public static final int lr_btn_apply = 2131821001;
    public static final int lr_btn_retake = 2131821002;
    public static final int lr_btn_start = 2131821003;
    public static final int lr_btn_try_again = 2131821004;
    public static final int lr_camera_permission_toast = 2131821005;
    public static final int lr_capture_fail = 2131821006;
    public static final int lr_capture_frame_fail = 2131821007;
    public static final int lr_capture_hint = 2131821008;
    public static final int lr_countdown_hint = 2131821009;
    public static final int lr_error_hint = 2131821010;
    public static final int lr_hint_duration = 2131821011;
    public static final int lr_history_applied = 2131821012;
    public static final int lr_history_title = 2131821013;
    public static final int lr_init_fail = 2131821014;
    public static final int lr_intro_apply = 2131821015;
    public static final int lr_intro_model = 2131821016;
    public static final int lr_intro_scan = 2131821017;
    public static final int lr_recognize_fail = 2131821018;
    public static final int lr_scanning = 2131821019;
    public static final int lr_shape_detected = 2131821020;
    public static final int lr_tip_frame = 2131821021;
    public static final int lr_tip_light = 2131821022;
    public static final int lr_tip_move = 2131821023;
    /**
     * This name mixes upper and lower case after an underscore, and must be written exactly so at
     * each use. The three fields from here hold 2131821024 to 2131821026.
     */
    public static final int lsd_security_Ignore = 2131821024;
    public static final int lsd_security_more_detail = 2131821025;
    public static final int lsd_security_skip_once = 2131821026;
    /**
     * max_connecttion_err holds 2131821048, and the field above holds 2131821026, so the 21 values
     * 2131821027 to 2131821047 belong to no field in this class.
     */
    public static final int max_connecttion_err = 2131821048;
    public static final int menu_skip = 2131821049;
    public static final int mic_enable_tips = 2131821050;
    public static final int mic_guide_desc1 = 2131821051;
    public static final int mic_guide_desc2 = 2131821052;
    public static final int mic_guide_desc_musicrhythm = 2131821053;
    public static final int mic_guide_subtitle = 2131821054;
    public static final int mic_guide_title = 2131821055;
    public static final int mic_permission = 2131821056;
    public static final int mic_permission_go_setting = 2131821057;
    public static final int mic_voice_recognition_desc_2 = 2131821058;
    public static final int more = 2131821059;
    public static final int more_help = 2131821060;
    public static final int motion_tracking = 2131821061;
    /**
     * This field is 2131821063, one past the skipped 2131821062 after motion_tracking. The next
     * field, multi_cam, jumps to 2131821097, leaving the 33 values 2131821064 to 2131821096 with
     * no field here.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131821063;
    public static final int multi_cam = 2131821097;
    public static final int multi_view = 2131821098;
    public static final int multi_view_one_device_tips = 2131821099;
    public static final int next_time = 2131821100;
    public static final int no = 2131821101;
    public static final int no_event = 2131821102;
    public static final int no_events = 2131821103;
    public static final int no_matching_items = 2131821104;
    public static final int no_more = 2131821105;
    public static final int no_subscribed = 2131821106;
    public static final int notifyTitle = 2131821107;
    public static final int ofThisApp = 2131821108;
    public static final int off_tutk_service = 2131821109;
    public static final int ok = 2131821110;
    public static final int page_next = 2131821111;
    public static final int page_skip = 2131821112;
    public static final int password_toggle_content_description = 2131821113;
    public static final int path = 2131821114;
    public static final int path_introduce_item1 = 2131821115;
    public static final int path_introduce_item2 = 2131821116;
    public static final int path_introduce_item3 = 2131821117;
    public static final int path_introduce_ok = 2131821118;
    public static final int path_password_eye = 2131821119;
    public static final int path_password_eye_mask_strike_through = 2131821120;
    public static final int path_password_eye_mask_visible = 2131821121;
    public static final int path_password_strike_through = 2131821122;
    public static final int per_guide_go_setting = 2131821123;
    public static final int permission_ask_again = 2131821124;
    public static final int permission_title_setting = 2131821125;
    public static final int photo = 2131821126;
    public static final int photos = 2131821127;
    /**
     * play_fail holds 2131821197 and photos above it holds 2131821127, so the 69 values from
     * 2131821128 to 2131821196 have no field in this class.
     */
    public static final int play_fail = 2131821197;
    /**
     * The number in each player_error name is part of the name only and is unrelated to the field
     * value: player_error_20009 holds 2131821202. The suffixes sort as text, so player_error_10
     * and player_error_14 come between player_error_1 and player_error_20009. Code that shows a
     * message for a numeric code must map each code to its field explicitly. When no field matches
     * a code, the caller has to choose its own fallback, since no lookup here covers that case.
     */
    public static final int player_error_0 = 2131821198;
    public static final int player_error_1 = 2131821199;
    public static final int player_error_10 = 2131821200;
    public static final int player_error_14 = 2131821201;
    public static final int player_error_20009 = 2131821202;
    public static final int player_error_20010 = 2131821203;
    public static final int player_error_20016 = 2131821204;
    public static final int player_error_20027 = 2131821205;
    public static final int player_error_41 = 2131821206;
    public static final int player_error_48 = 2131821207;
    public static final int player_error_90 = 2131821208;
    public static final int player_record_error_stop = 2131821209;
    public static final int player_screenshot_fail = 2131821210;
    public static final int player_screenshot_sucess = 2131821211;
    public static final int player_videotape_error = 2131821212;
    public static final int player_videotape_fail = 2131821213;
    public static final int player_videotape_sucess = 2131821214;
    public static final int quit_app = 2131821216;
    /**
     * The 18 rationale fields hold the consecutive values 2131821217 to 2131821234 in text order
     * of their suffixes.
     */
    public static final int rationale_album = 2131821217;
    public static final int rationale_ask = 2131821218;
    public static final int rationale_ask_again = 2131821219;
    public static final int rationale_blescan = 2131821220;
    public static final int rationale_camera = 2131821221;
    public static final int rationale_camera_qr = 2131821222;
    public static final int rationale_connect = 2131821223;
    public static final int rationale_enable_bluetooth = 2131821224;
    public static final int rationale_ipc_storage = 2131821225;
    public static final int rationale_location = 2131821226;
    public static final int rationale_location_ble = 2131821227;
    public static final int rationale_location_discover_dev = 2131821228;
    public static final int rationale_nearby_ble = 2131821229;
    public static final int rationale_photo = 2131821230;
    public static final int rationale_save_pic = 2131821231;
    public static final int rationale_ssid = 2131821232;
    public static final int rationale_storage = 2131821233;
    public static final int rationale_take_photo = 2131821234;
    public static final int reboot = 2131821235;
    public static final int reboot_tips_content = 2131821236;
    public static final int reconfig = 2131821237;
    public static final int record = 2131821238;
    public static final int record_error_tip_content = 2131821239;
    public static final int record_online = 2131821240;
    public static final int record_too_long = 2131821241;
    public static final int recording_timestr = 2131821242;
    public static final int renewal_lock_turn_off = 2131821243;
    public static final int renewal_lock_turn_on = 2131821244;
    public static final int renewal_tips_content = 2131821245;
    public static final int renewal_tips_title = 2131821246;
    public static final int request_fail = 2131821247;
    public static final int reset = 2131821248;
    public static final int root_warning = 2131821249;
    public static final int saf_permission_cancel = 2131821250;
    public static final int saf_permission_confirm = 2131821251;
    public static final int saf_permission_message = 2131821252;
    public static final int saf_permission_retry = 2131821253;
    public static final int saf_permission_select_folder_hint = 2131821254;
    public static final int saf_permission_title = 2131821255;
    public static final int saf_permission_wrong_path_message = 2131821256;
    public static final int saf_permission_wrong_path_title = 2131821257;
    public static final int save = 2131821258;
    public static final int save_img = 2131821259;
    public static final int save_screenshot_failed = 2131821260;
    public static final int save_screenshot_success = 2131821261;
    public static final int scan_bottom_txt = 2131821262;
    public static final int scan_cue_txt = 2131821263;
    public static final int scan_qr = 2131821264;
    public static final int sd = 2131821265;
    public static final int sd_card = 2131821266;
    public static final int sd_poor = 2131821267;
    public static final int sd_res = 2131821268;
    public static final int search_menu_title = 2131821269;
    public static final int security_camera_all_event = 2131821270;
    public static final int security_camera_expired = 2131821271;
    public static final int security_camera_incomplete = 2131821272;
    public static final int security_camera_live = 2131821273;
    public static final int security_camera_no_more_records = 2131821274;
    public static final int select = 2131821275;
    public static final int selected = 2131821276;
    /**
     * setting holds 2131821379 while selected above holds 2131821276. The 102 values between them,
     * 2131821277 to 2131821378, belong to no field in this class, the widest such stretch here.
     */
    public static final int setting = 2131821379;
    public static final int share_failed = 2131821380;
    public static final int short_conver = 2131821381;
    public static final int sign_in = 2131821382;
    public static final int signal_test = 2131821383;
    public static final int signal_test_content = 2131821384;
    public static final int signal_test_title = 2131821385;
    public static final int skip = 2131821386;
    public static final int skip_this_version = 2131821387;
    public static final int snap = 2131821388;
    public static final int sound = 2131821389;
    public static final int speak = 2131821390;
    public static final int speak_error = 2131821391;
    /**
     * start_update holds 2131821409, and speak_error above holds 2131821391, leaving the 17 values
     * 2131821392 to 2131821408 with no field.
     */
    public static final int start_update = 2131821409;
    public static final int status_bar_notification_info_overflow = 2131821410;
    public static final int still_watch_tips = 2131821411;
    public static final int stop_talk_error = 2131821412;
    public static final int stop_talk_tip = 2131821413;
    public static final int storage = 2131821414;
    public static final int storage_guide_desc1 = 2131821415;
    public static final int storage_guide_subtitle = 2131821416;
    public static final int storage_permission = 2131821417;
    public static final int storage_permission_go_setting = 2131821418;
    public static final int storage_permission_title = 2131821419;
    public static final int submit = 2131821420;
    public static final int suc = 2131821421;
    public static final int system_error = 2131821422;
    public static final int tag_this_video = 2131821423;
    public static final int test_theme = 2131821424;
    /**
     * time_am is 2131821426 and test_theme above is 2131821424, so 2131821425 has no field here.
     * time_am and time_pm are adjacent, 2131821426 and 2131821427.
     */
    public static final int time_am = 2131821426;
    public static final int time_pm = 2131821427;
    public static final int timeout = 2131821428;
    public static final int title_settings_dialog = 2131821429;
    public static final int today = 2131821430;
    public static final int total_event = 2131821431;
    public static final int try_again = 2131821432;
    public static final int turn_on = 2131821433;
    public static final int turned_off = 2131821434;
    public static final int turnon_tips_content = 2131821435;
    public static final int turnon_tips_title = 2131821436;
    /**
     * update holds 2131821444, and turnon_tips_title above holds 2131821436, so the seven values
     * 2131821437 to 2131821443 have no field in this class.
     */
    public static final int update = 2131821444;
    public static final int update_img_tips = 2131821445;
    public static final int update_success = 2131821446;
    public static final int updating = 2131821447;
    public static final int upload_fail = 2131821448;
    public static final int video = 2131821449;
    public static final int video_connecting = 2131821450;
    public static final int video_local = 2131821451;
    public static final int video_offline = 2131821452;
    public static final int video_online = 2131821453;
    public static final int video_reconnect = 2131821454;
    public static final int video_standby = 2131821455;
    public static final int video_standby_no_permision = 2131821456;
    public static final int video_tap_to_live = 2131821457;
    public static final int videos = 2131821458;
    public static final int vol_res = 2131821459;
    public static final int what_was_in_the_video = 2131821460;
    /**
     * The 40 widget fields from here to widget_widget_ipc_event_description hold 2131821461 to
     * 2131821500 without a gap. The nine fields after them continue from 2131821501 up to
     * 2131821509.
     */
    public static final int widget_configuration_devices = 2131821461;
    public static final int widget_configuration_load_fail_tip = 2131821462;
    public static final int widget_configuration_no_device = 2131821463;
    public static final int widget_configuration_no_scene = 2131821464;
    public static final int widget_daily_light_config_Actions = 2131821465;
    public static final int widget_daily_light_config_target = 2131821466;
    public static final int widget_daily_light_config_where = 2131821467;
    public static final int widget_daily_light_description = 2131821468;
    public static final int widget_daily_light_select_device = 2131821469;
    public static final int widget_daily_light_select_room = 2131821470;
    public static final int widget_device = 2131821471;
    public static final int widget_device_description = 2131821472;
    public static final int widget_device_empty = 2131821473;
    public static final int widget_device_max_select_tip = 2131821474;
    public static final int widget_device_title = 2131821475;
    public static final int widget_empty_tip = 2131821476;
    public static final int widget_ipc_event = 2131821477;
    public static final int widget_ipc_event_empty = 2131821478;
    public static final int widget_ipc_seeAll = 2131821479;
    public static final int widget_light = 2131821480;
    public static final int widget_light_action_max_select_tip = 2131821481;
    public static final int widget_light_select_device_dialog_title = 2131821482;
    public static final int widget_light_select_room_dialog_title = 2131821483;
    public static final int widget_light_title = 2131821484;
    public static final int widget_offline = 2131821485;
    public static final int widget_scene = 2131821486;
    public static final int widget_scene_description = 2131821487;
    public static final int widget_scene_max_select_tip = 2131821488;
    public static final int widget_scene_title = 2131821489;
    public static final int widget_security = 2131821490;
    /**
     * widget_security_Away and widget_security_Stay carry a capital letter after the last
     * underscore and sort before widget_security_description because upper case comes before lower
     * case in character order. Their values, 2131821491 and 2131821492, follow that order.
     */
    public static final int widget_security_Away = 2131821491;
    public static final int widget_security_Stay = 2131821492;
    public static final int widget_security_description = 2131821493;
    public static final int widget_security_disarm = 2131821494;
    public static final int widget_security_title = 2131821495;
    public static final int widget_select_scenes = 2131821496;
    public static final int widget_sign_in_tip = 2131821497;
    public static final int widget_signin = 2131821498;
    public static final int widget_signin_tip = 2131821499;
    public static final int widget_widget_ipc_event_description = 2131821500;
    public static final int wifi_type_great = 2131821501;
    public static final int wifi_type_great_tips = 2131821502;
    public static final int wifi_type_medium = 2131821503;
    public static final int wifi_type_poor = 2131821504;
    public static final int wifi_type_poor_tips = 2131821505;
    public static final int wifi_type_testing = 2131821506;
    public static final int wifi_type_very_poor = 2131821507;
    public static final int would_you_like_to_share = 2131821508;
    /**
     * yes holds 2131821509, the largest value in the class, and Fri holds the smallest,
     * 2131820544. That span covers 966 values while the class declares 652 fields, so at least 314
     * values in the span belong to no field here. The largest value sits 15662138 below
     * Integer.MAX_VALUE, so every value fits in an int and is positive.
     */
    public static final int yes = 2131821509;

    /**
     * The private constructor replaces the default public one, so code outside this class cannot
     * create an instance. Since the class is also final and every field is static, an instance
     * would serve no purpose.
     */
    private R$string() {
    }
}
