/*
 * Gives each string entry a fixed int identifier, so code can name a piece of text with a
 * compile-time constant instead of looking it up by name at run time. Nothing is computed: each
 * field is a static final int set from a hexadecimal literal. The class has no state that changes
 * and no methods, so no call order applies. Every value shown starts with 0x7f11 and differs only
 * in its low 16 bits. Reading down the file, the values rise strictly, though some steps skip
 * numbers.
 */
package com.garnorex.sdk.language;

/**
 * Being final and having only a private constructor, the class cannot be subclassed or
 * instantiated. Callers read the fields statically, as in R$string.cancel. The ints carry no text
 * of their own; the text comes from an Android resource lookup such as Resources.getString with
 * the same int.
 */
public final class R$string {

    /**
     * This private, empty constructor is the only constructor. Outside this class, new R$string()
     * fails to compile. An instance would hold nothing anyway, since every field is static.
     */
    private R$string() {
    }
    /**
     * The day names are ordered by spelling, not by weekday: Fri 0x7f110000, Mon 0x7f110001, Sat
     * 0x7f110003, Sun 0x7f110004, Thur 0x7f110005, Tues 0x7f110006, Wed 0x7f110007. A weekday
     * number therefore cannot be turned into an ID by adding it to Mon. For example, Mon + 1 gives
     * 0x7f110002, which no field here holds. Each day has to be mapped on its own, through a
     * switch or a table.
     */
    public static final int Fri = 0x7f110000;

    /**
     * Each field is a constant expression, so javac copies the number into every class that reads
     * it rather than reading it from here at run time. If a literal is changed and a dependent
     * class is not rebuilt, that class keeps the old number. Worked value: 0x7f110001 is
     * 2131820545 in decimal, which is the form Integer.toString prints in a log.
     */
    public static final int Mon = 0x7f110001;

    /**
     * The step from Mon (0x7f110001) to Sat (0x7f110003) skips a number. Code must never assume
     * that the next name down the file has the previous value plus one.
     */
    public static final int Sat = 0x7f110003;

    public static final int Sun = 0x7f110004;

    /**
     * Java field names are case-sensitive, so Thur, Tues and the other day names must be written
     * with their capital first letter. A reference to thur does not compile.
     */
    public static final int Thur = 0x7f110005;

    public static final int Tues = 0x7f110006;

    public static final int Wed = 0x7f110007;

    /**
     * A Java identifier cannot begin with a digit. The leading underscore lets names whose text
     * starts with a number, such as _0_5px, _1px, _2k and _4k, exist as fields at all. Code must
     * include the underscore when referring to them.
     */
    public static final int _0_5px = 0x7f110008;

    public static final int _1px = 0x7f110009;

    /**
     * _2k (0x7f11000a) and _2k_res (0x7f11000b) are separate entries with different numbers. An
     * equality test against one will never match the other.
     */
    public static final int _2k = 0x7f11000a;

    public static final int _2k_res = 0x7f11000b;

    public static final int _2px = 0x7f11000c;

    public static final int _3k = 0x7f11000d;

    public static final int _4k = 0x7f11000e;

    /**
     * This is the last of the underscore-prefixed names. Its value, 0x7f11000f, sits directly
     * below the first abc_ entry at 0x7f110010.
     */
    public static final int _auto_resulution = 0x7f11000f;

    /**
     * From here through abc_toolbar_collapse_description, 27 names take the 27 consecutive values
     * 0x7f110010 to 0x7f11002a with no gap. Even so, an ID should be taken from its field, not
     * worked out by offset from this one.
     */
    public static final int abc_action_bar_home_description = 0x7f110010;

    public static final int abc_action_bar_up_description = 0x7f110011;

    public static final int abc_action_menu_overflow_description = 0x7f110012;

    public static final int abc_action_mode_done = 0x7f110013;

    public static final int abc_activity_chooser_view_see_all = 0x7f110014;

    public static final int abc_activitychooserview_choose_application = 0x7f110015;

    public static final int abc_capital_off = 0x7f110016;

    public static final int abc_capital_on = 0x7f110017;

    /**
     * The abc_menu_*_shortcut_label names run one apart, from 0x7f110018 (alt) to 0x7f110020
     * (sym), in name order. A new name inserted between them would shift nothing here, because
     * every value is a literal. That is also why values cannot be derived from position.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7f110018;

    public static final int abc_menu_ctrl_shortcut_label = 0x7f110019;

    public static final int abc_menu_delete_shortcut_label = 0x7f11001a;

    public static final int abc_menu_enter_shortcut_label = 0x7f11001b;

    public static final int abc_menu_function_shortcut_label = 0x7f11001c;

    public static final int abc_menu_meta_shortcut_label = 0x7f11001d;

    public static final int abc_menu_shift_shortcut_label = 0x7f11001e;

    public static final int abc_menu_space_shortcut_label = 0x7f11001f;

    public static final int abc_menu_sym_shortcut_label = 0x7f110020;

    public static final int abc_prepend_shortcut_label = 0x7f110021;

    public static final int abc_search_hint = 0x7f110022;

    public static final int abc_searchview_description_clear = 0x7f110023;

    public static final int abc_searchview_description_query = 0x7f110024;

    public static final int abc_searchview_description_search = 0x7f110025;

    public static final int abc_searchview_description_submit = 0x7f110026;

    public static final int abc_searchview_description_voice = 0x7f110027;

    public static final int abc_shareactionprovider_share_with = 0x7f110028;

    public static final int abc_shareactionprovider_share_with_application = 0x7f110029;

    /**
     * This closes the consecutive abc_ run at 0x7f11002a. The next field, add_manually, is
     * 0x7f11002c, so the run does not simply continue.
     */
    public static final int abc_toolbar_collapse_description = 0x7f11002a;

    /**
     * 0x7f11002c is 2131820544 + 44 = 2131820588 in decimal. It follows 0x7f11002a, which shows
     * again that neighbouring names can differ by more than one.
     */
    public static final int add_manually = 0x7f11002c;

    public static final int ai_capture_img_tips = 0x7f11002e;

    /**
     * From here through ai_chat_thinking, 30 names take the 30 consecutive values 0x7f11002f to
     * 0x7f11004c. Code that walks this group still has to list each field, since values elsewhere
     * in the file have gaps.
     */
    public static final int ai_chat_aibot = 0x7f11002f;

    public static final int ai_chat_aibot_default_tip = 0x7f110030;

    public static final int ai_chat_edit_hint = 0x7f110031;

    public static final int ai_chat_effect = 0x7f110032;

    public static final int ai_chat_effect_apply_fail = 0x7f110033;

    public static final int ai_chat_effect_apply_success = 0x7f110034;

    public static final int ai_chat_effect_generate_more = 0x7f110035;

    public static final int ai_chat_favorite_delete_fail = 0x7f110036;

    public static final int ai_chat_favorite_delete_success = 0x7f110037;

    public static final int ai_chat_favorite_fail = 0x7f110038;

    public static final int ai_chat_favorite_success = 0x7f110039;

    public static final int ai_chat_favorite_upload_icon_fail = 0x7f11003a;

    public static final int ai_chat_feedback_empty_tip = 0x7f11003b;

    public static final int ai_chat_feedback_fail = 0x7f11003c;

    public static final int ai_chat_feedback_success = 0x7f11003d;

    public static final int ai_chat_hold_to_talk = 0x7f11003e;

    public static final int ai_chat_holding = 0x7f11003f;

    public static final int ai_chat_listening = 0x7f110040;

    public static final int ai_chat_photo_effect_preview_refresh = 0x7f110041;

    public static final int ai_chat_photo_image_title = 0x7f110042;

    /**
     * ai_chat_photo_promot_take_photo_item1 (0x7f110043) and item2 (0x7f110044) are adjacent. A
     * loop over items 1 and 2 can use these two fields directly but should not compute item3.
     */
    public static final int ai_chat_photo_promot_take_photo_item1 = 0x7f110043;

    public static final int ai_chat_photo_promot_take_photo_item2 = 0x7f110044;

    public static final int ai_chat_photo_promot_take_photo_tip = 0x7f110045;

    public static final int ai_chat_photo_prompt_recommend_tap_tip = 0x7f110046;

    public static final int ai_chat_recommend_tab_latest = 0x7f110047;

    public static final int ai_chat_recommend_tab_polular = 0x7f110048;

    public static final int ai_chat_tab_photo_prompt = 0x7f110049;

    public static final int ai_chat_tab_voice_prompt = 0x7f11004a;

    public static final int ai_chat_theme = 0x7f11004b;

    public static final int ai_chat_thinking = 0x7f11004c;

    /**
     * The five ai_feedback_tag_* fields, from 0x7f11004d to 0x7f110051, are consecutive and
     * ordered by name. "others" sits between operational_error and unsupported_feature, so it is
     * not the final value of the group.
     */
    public static final int ai_feedback_tag_illusion = 0x7f11004d;

    public static final int ai_feedback_tag_misunderstanding = 0x7f11004e;

    public static final int ai_feedback_tag_operational_error = 0x7f11004f;

    public static final int ai_feedback_tag_others = 0x7f110050;

    public static final int ai_feedback_tag_unsupported_feature = 0x7f110051;

    /**
     * alarm (0x7f110052) and alarm_cancel (0x7f110053) are distinct ints. Any switch on an ID must
     * give each its own case label; one label cannot cover both.
     */
    public static final int alarm = 0x7f110052;

    public static final int alarm_cancel = 0x7f110053;

    public static final int alarmon_tips_content = 0x7f110054;

    public static final int alarmon_tips_title = 0x7f110055;

    /**
     * The album entries take 0x7f110056 to 0x7f11005d, and all (0x7f11005e) follows directly. The
     * next name, applink_tip, then jumps to 0x7f110067.
     */
    public static final int album = 0x7f110056;

    public static final int album_empty_tips = 0x7f110057;

    public static final int album_guide_desc1 = 0x7f110058;

    public static final int album_guide_desc2 = 0x7f110059;

    public static final int album_guide_subtitle = 0x7f11005a;

    public static final int album_guide_title = 0x7f11005b;

    public static final int album_permission = 0x7f11005c;

    public static final int album_permission_go_setting = 0x7f11005d;

    public static final int all = 0x7f11005e;

    /**
     * applink_tip is 0x7f110067, nine above all at 0x7f11005e. This is one of the larger skips in
     * the file.
     */
    public static final int applink_tip = 0x7f110067;

    public static final int applink_title = 0x7f110068;

    public static final int bluetooth_unsupport = 0x7f11006c;

    /**
     * The camera entries run from 0x7f11007a to 0x7f110082. camera_guide_desc1 and
     * camera_guide_desc2 are adjacent, like album_guide_desc1 and album_guide_desc2.
     */
    public static final int camera = 0x7f11007a;

    public static final int camera_guide_desc1 = 0x7f11007b;

    public static final int camera_guide_desc2 = 0x7f11007c;

    public static final int camera_guide_subtitle = 0x7f11007d;

    public static final int camera_permission = 0x7f11007e;

    public static final int camera_permission_go_setting = 0x7f11007f;

    public static final int camera_type_dialog_title = 0x7f110080;

    public static final int camera_type_record_video = 0x7f110081;

    public static final int camera_type_take_photo = 0x7f110082;

    public static final int can_not_play = 0x7f110083;

    public static final int cancel = 0x7f110084;

    public static final int click_fast_hint = 0x7f11008a;

    public static final int click_reload = 0x7f11008b;

    public static final int click_to = 0x7f11008c;

    public static final int close_microphone = 0x7f11008d;

    public static final int close_record = 0x7f11008e;

    public static final int cloud_service = 0x7f11008f;

    /**
     * compose_fail is 0x7f1100a4, well past cloud_service at 0x7f11008f. The field order does not
     * show how far apart values are.
     */
    public static final int compose_fail = 0x7f1100a4;

    public static final int confirm = 0x7f1100a6;

    public static final int continue_record = 0x7f1100a7;

    public static final int data_load_fail = 0x7f1100a8;

    /**
     * Despite its name, this field holds a resource ID, not the channel id text. A caller that
     * needs the channel id string must first pass 0x7f1100a9 through the string lookup.
     */
    public static final int default_notification_channel_id = 0x7f1100a9;

    public static final int del_one_photo_tips = 0x7f1100ab;

    public static final int del_one_video_tips = 0x7f1100ac;

    /**
     * The del_*_tips entries are ordered by name: del_one_photo_tips 0x7f1100ab,
     * del_one_video_tips 0x7f1100ac, del_photo_tips 0x7f1100ad, del_video_tips 0x7f1100ae.
     * Choosing between the one-item and many-item forms means picking a field, not adding an
     * offset.
     */
    public static final int del_photo_tips = 0x7f1100ad;

    public static final int del_video_tips = 0x7f1100ae;

    public static final int delete = 0x7f1100af;

    public static final int delete_event_tip = 0x7f1100b0;

    public static final int delete_failed = 0x7f1100b1;

    public static final int delete_long_event_tip = 0x7f1100b3;

    public static final int delete_success = 0x7f1100b4;

    public static final int device_bluetooth_unsupport = 0x7f1100b5;

    public static final int device_update_tip = 0x7f1100b7;

    public static final int discovery_new_version = 0x7f1100b8;

    public static final int diy_share_video_compress = 0x7f1100b9;

    public static final int done = 0x7f1100ba;

    public static final int enable_camera = 0x7f1100bb;

    public static final int enable_camera_desc = 0x7f1100bc;

    public static final int enable_camera_scan = 0x7f1100bd;

    /**
     * event (0x7f1100bf), event_record (0x7f1100c0) and events (0x7f1100c1) are three distinct
     * IDs. The singular and plural names cannot be used in place of each other in comparisons.
     */
    public static final int event = 0x7f1100bf;

    public static final int event_record = 0x7f1100c0;

    public static final int events = 0x7f1100c1;

    public static final int exit_live_tips = 0x7f1100c2;

    public static final int face_tips_trun_left = 0x7f1100c6;

    public static final int face_tips_trun_right = 0x7f1100c7;

    public static final int face_tips_update = 0x7f1100c8;

    public static final int fail_setup_relay = 0x7f1100cb;

    public static final int fail_update = 0x7f1100cc;

    public static final int failed_operation = 0x7f1100cd;

    public static final int feedback_fail = 0x7f1100cf;

    public static final int feedback_success = 0x7f1100d0;

    public static final int flash_off = 0x7f1100d1;

    public static final int flash_on = 0x7f1100d2;

    public static final int free_questionnaire = 0x7f1100d3;

    public static final int free_trail = 0x7f1100d4;

    /**
     * get_batch_put_url_fail is 0x7f1100d6 and get_success is 0x7f1100d7. Adjacent values say
     * nothing about related meaning; they follow name order only.
     */
    public static final int get_batch_put_url_fail = 0x7f1100d6;

    public static final int get_success = 0x7f1100d7;

    /**
     * gpsNotifyMsg uses camelCase while most neighbouring names use underscores. It must be
     * referenced exactly as written, and so must gpsNotifyMsg_ssid at 0x7f1100dd.
     */
    public static final int gpsNotifyMsg = 0x7f1100dc;

    public static final int gpsNotifyMsg_ssid = 0x7f1100dd;

    public static final int gps_error_tips = 0x7f1100de;

    public static final int gps_to_add_devices = 0x7f1100df;

    public static final int hd_poor = 0x7f1100e3;

    public static final int hd_res = 0x7f1100e4;

    public static final int high_definition = 0x7f1100e6;

    public static final int hold_and_speak = 0x7f1100e7;

    public static final int human_tracking = 0x7f1100e8;

    /**
     * The ipc_* entries from 0x7f1100ec through ipc_redeem_btn at 0x7f1100f4 are consecutive.
     * is_the_event_acc_ident directly follows at 0x7f1100f5.
     */
    public static final int ipc_activate_free_trial = 0x7f1100ec;

    public static final int ipc_album = 0x7f1100ed;

    public static final int ipc_playback_ai_feed_back_next = 0x7f1100ee;

    public static final int ipc_playback_ai_feed_back_share_policy = 0x7f1100ef;

    public static final int ipc_playback_ai_feed_back_share_this_video = 0x7f1100f0;

    public static final int ipc_player_error_tip = 0x7f1100f1;

    public static final int ipc_player_no_video = 0x7f1100f2;

    public static final int ipc_player_select_video = 0x7f1100f3;

    public static final int ipc_redeem_btn = 0x7f1100f4;

    public static final int is_the_event_acc_ident = 0x7f1100f5;

    public static final int later = 0x7f1100f7;

    public static final int lds_activity_zone_msg = 0x7f1100f9;

    public static final int lds_ai_apply = 0x7f1100fa;

    public static final int lds_ai_no = 0x7f1100fb;

    public static final int lds_ai_protection = 0x7f1100fc;

    public static final int lds_ai_protection_ina = 0x7f1100fd;

    /**
     * lds_ai_protection_tips1 to tips4 take 0x7f1100fe, 0x7f1100ff, 0x7f110100 and 0x7f110101. The
     * low bits cross from 0x00ff to 0x0100 inside this group. Any code that keeps only the lowest
     * byte of an ID would wrongly treat tips3 and 0x7f110000 (Fri) as alike.
     */
    public static final int lds_ai_protection_tips1 = 0x7f1100fe;

    public static final int lds_ai_protection_tips2 = 0x7f1100ff;

    public static final int lds_ai_protection_tips3 = 0x7f110100;

    public static final int lds_ai_protection_tips4 = 0x7f110101;

    public static final int lds_ai_subscribe = 0x7f110102;

    public static final int lds_area_event = 0x7f110104;

    public static final int lds_attention = 0x7f110105;

    public static final int lds_auto_alarm_tips = 0x7f110106;

    public static final int lds_btn_tip_connection_test = 0x7f110107;

    public static final int lds_btn_tip_report_issue = 0x7f110108;

    public static final int lds_btn_tip_upgrade_app = 0x7f110109;

    public static final int lds_btn_tip_upgrade_version = 0x7f11010a;

    public static final int lds_content_report_issue_tip = 0x7f11010b;

    public static final int lds_critical_battery = 0x7f11010c;

    public static final int lds_deleting = 0x7f11010d;

    public static final int lds_device_back_online = 0x7f11010e;

    public static final int lds_do_it_later = 0x7f11010f;

    public static final int lds_door_bell_han_off = 0x7f110110;

    public static final int lds_door_bell_han_on = 0x7f110111;

    public static final int lds_door_bell_mic_off = 0x7f110112;

    public static final int lds_door_bell_mic_on = 0x7f110113;

    public static final int lds_door_bell_pick_up_fail = 0x7f110114;

    public static final int lds_door_bell_some_one_ring = 0x7f110115;

    public static final int lds_download = 0x7f110116;

    public static final int lds_download_cancel = 0x7f110117;

    public static final int lds_download_fail = 0x7f110118;

    public static final int lds_download_replace_tips = 0x7f110119;

    public static final int lds_download_stopped = 0x7f11011a;

    public static final int lds_download_suc = 0x7f11011b;

    public static final int lds_downloading = 0x7f11011c;

    public static final int lds_event_sunrise = 0x7f11011d;

    public static final int lds_event_sunset = 0x7f11011e;

    public static final int lds_event_video_size = 0x7f11011f;

    public static final int lds_events = 0x7f110120;

    public static final int lds_f3_auto_mode = 0x7f110121;

    public static final int lds_f3_manuel_mode = 0x7f110122;

    public static final int lds_feedback_content = 0x7f110123;

    public static final int lds_feedback_title = 0x7f110124;

    public static final int lds_format = 0x7f110125;

    public static final int lds_format_faile = 0x7f110126;

    public static final int lds_format_faile_tips = 0x7f110127;

    public static final int lds_get_sd_fail = 0x7f110128;

    public static final int lds_has_no_net_tip_first_word = 0x7f110129;

    public static final int lds_has_no_net_tip_second_word = 0x7f11012a;

    public static final int lds_incom_records = 0x7f11012b;

    public static final int lds_incom_records_isee = 0x7f11012c;

    public static final int lds_incom_records_tips = 0x7f11012d;

    public static final int lds_ipc_continue_subscription = 0x7f11012e;

    public static final int lds_ipc_deveice_deleted_tip = 0x7f11012f;

    public static final int lds_ipc_device_upgrading_tip = 0x7f110130;

    public static final int lds_ipc_disarm = 0x7f110131;

    public static final int lds_ipc_dismiss = 0x7f110132;

    /**
     * The month names sort as text, so the values go 1, 10, 11, 12, 2, 3 up to 9. For example,
     * lds_ipc_expire_month_1 + 1 is 0x7f110134, which is month_10, not month_2. month_2
     * (0x7f110137) is also larger than month_12 (0x7f110136). Mapping a month number to its entry
     * needs an explicit table or switch.
     */
    public static final int lds_ipc_expire_month_1 = 0x7f110133;

    public static final int lds_ipc_expire_month_10 = 0x7f110134;

    public static final int lds_ipc_expire_month_11 = 0x7f110135;

    public static final int lds_ipc_expire_month_12 = 0x7f110136;

    public static final int lds_ipc_expire_month_2 = 0x7f110137;

    public static final int lds_ipc_expire_month_3 = 0x7f110138;

    public static final int lds_ipc_expire_month_4 = 0x7f110139;

    public static final int lds_ipc_expire_month_5 = 0x7f11013a;

    public static final int lds_ipc_expire_month_6 = 0x7f11013b;

    public static final int lds_ipc_expire_month_7 = 0x7f11013c;

    public static final int lds_ipc_expire_month_8 = 0x7f11013d;

    public static final int lds_ipc_expire_month_9 = 0x7f11013e;

    public static final int lds_ipc_join = 0x7f11013f;

    public static final int lds_ipc_join_winees_facebook_group = 0x7f110140;

    public static final int lds_ipc_live_tip_another_device_resolution = 0x7f110141;

    /**
     * lds_ipc_live_tip_long_loading_tip (0x7f110142) and
     * lds_ipc_live_tip_another_device_resolution (0x7f110141) are ordered by name, not by when
     * they might be shown.
     */
    public static final int lds_ipc_live_tip_long_loading_tip = 0x7f110142;

    public static final int lds_ipc_sec_cams = 0x7f110143;

    public static final int lds_ipc_sort = 0x7f110144;

    public static final int lds_ipc_subscription_will_expired = 0x7f110145;

    public static final int lds_ipc_timeoffset_error = 0x7f110146;

    public static final int lds_join_now = 0x7f110147;

    /**
     * The eight lds_live_analyse_* fields pair a _content with a _title for each case, and
     * _content always has the lower value. For example, app_network_unavailable_content is
     * 0x7f110148 and its title is 0x7f110149. Code showing a pair must name both fields.
     */
    public static final int lds_live_analyse_app_network_unavailable_content = 0x7f110148;

    public static final int lds_live_analyse_app_network_unavailable_title = 0x7f110149;

    public static final int lds_live_analyse_app_network_unconnected_content = 0x7f11014a;

    public static final int lds_live_analyse_app_network_unconnected_title = 0x7f11014b;

    public static final int lds_live_analyse_device_network_unavailable_content = 0x7f11014c;

    public static final int lds_live_analyse_device_network_unavailable_title = 0x7f11014d;

    public static final int lds_live_analyse_device_network_unconnected_content = 0x7f11014e;

    public static final int lds_live_analyse_device_network_unconnected_title = 0x7f11014f;

    /**
     * The connect steps sort as one, three, two: step_one 0x7f110150, step_three 0x7f110151,
     * step_two 0x7f110152. Step two therefore has the highest value. Walking the steps in order by
     * adding 1 to step_one would land on step three.
     */
    public static final int lds_live_connect_step_one = 0x7f110150;

    public static final int lds_live_connect_step_three = 0x7f110151;

    public static final int lds_live_connect_step_two = 0x7f110152;

    public static final int lds_live_disarm_toast_tip = 0x7f110153;

    public static final int lds_live_reconnect_and_test_tips_offline_content = 0x7f110154;

    /**
     * connect_fail_content1 to content3 are consecutive, from 0x7f110155 to 0x7f110157.
     * connect_fail_error_code (0x7f110158) and connect_fail_title (0x7f110159) come right after
     * them, so a loop bound of content1 + 3 would already reach error_code.
     */
    public static final int lds_live_reconnect_tips_connect_fail_content1 = 0x7f110155;

    public static final int lds_live_reconnect_tips_connect_fail_content2 = 0x7f110156;

    public static final int lds_live_reconnect_tips_connect_fail_content3 = 0x7f110157;

    public static final int lds_live_reconnect_tips_connect_fail_error_code = 0x7f110158;

    public static final int lds_live_reconnect_tips_connect_fail_title = 0x7f110159;

    public static final int lds_live_reconnect_tips_maximum_connection_content = 0x7f11015a;

    public static final int lds_live_reconnect_tips_offline_content1 = 0x7f11015b;

    public static final int lds_live_reconnect_tips_offline_content2 = 0x7f11015c;

    public static final int lds_live_reconnect_tips_offline_title = 0x7f11015d;

    public static final int lds_live_reconnect_tips_update_app_content = 0x7f11015e;

    public static final int lds_live_reconnect_tips_update_camera_firmware_content = 0x7f11015f;

    public static final int lds_live_stream = 0x7f110160;

    public static final int lds_low_battery_tips = 0x7f110161;

    public static final int lds_ls101_recommended_desc = 0x7f110162;

    public static final int lds_m2x_recommended_desc = 0x7f110163;

    public static final int lds_matter_continue_cancel = 0x7f110164;

    public static final int lds_matter_continue_continue = 0x7f110165;

    public static final int lds_matter_continue_to_add = 0x7f110166;

    public static final int lds_matter_uncertified_device = 0x7f110167;

    public static final int lds_max = 0x7f110168;

    public static final int lds_min = 0x7f110169;

    public static final int lds_more = 0x7f11016a;

    public static final int lds_motion = 0x7f11016b;

    public static final int lds_no_sd = 0x7f11016c;

    public static final int lds_ota_tips = 0x7f11016d;

    public static final int lds_person = 0x7f11016e;

    public static final int lds_photo_check_tips1 = 0x7f11016f;

    public static final int lds_photo_check_tips2 = 0x7f110170;

    public static final int lds_photo_subscribe_tips1 = 0x7f110171;

    public static final int lds_photo_subscribe_tips2 = 0x7f110172;

    public static final int lds_playback_video_statue_expired = 0x7f110173;

    public static final int lds_playback_video_statue_incomplete = 0x7f110174;

    public static final int lds_playback_video_statue_incomplete_tip = 0x7f110175;

    public static final int lds_privacy_activity_zone_msg = 0x7f110176;

    public static final int lds_privacy_zone_msg = 0x7f110177;

    /**
     * The lds_radar_map_* fields run from 0x7f110178 to 0x7f110181. The three first_step fields
     * are written first_step, first_step_2 and first_step_3, and take 0x7f11017c to 0x7f11017e.
     */
    public static final int lds_radar_map_add_fail = 0x7f110178;

    public static final int lds_radar_map_add_success = 0x7f110179;

    public static final int lds_radar_map_delete = 0x7f11017a;

    public static final int lds_radar_map_delete_content = 0x7f11017b;

    public static final int lds_radar_map_first_step = 0x7f11017c;

    public static final int lds_radar_map_first_step_2 = 0x7f11017d;

    public static final int lds_radar_map_first_step_3 = 0x7f11017e;

    public static final int lds_radar_map_location_permission_content = 0x7f11017f;

    public static final int lds_radar_map_location_permission_title = 0x7f110180;

    public static final int lds_radar_map_title = 0x7f110181;

    public static final int lds_recommended_title = 0x7f110182;

    public static final int lds_replace = 0x7f110183;

    public static final int lds_report_issue_i_see = 0x7f110184;

    public static final int lds_report_issue_success = 0x7f110185;

    public static final int lds_report_issue_tip_miss_records = 0x7f110186;

    public static final int lds_report_issue_tip_mssing_events = 0x7f110187;

    public static final int lds_report_issue_tip_test_content = 0x7f110188;

    public static final int lds_report_issue_tip_test_title = 0x7f110189;

    public static final int lds_save_pre = 0x7f11018a;

    public static final int lds_screen_stitch = 0x7f11018b;

    public static final int lds_sd_card_delete_limit_tips = 0x7f11018c;

    /**
     * lds_sd_card_group_deselect_branche (0x7f11018d) sorts before select_branche (0x7f11018e). A
     * toggle between the two must pick the matching field for each state.
     */
    public static final int lds_sd_card_group_deselect_branche = 0x7f11018d;

    public static final int lds_sd_card_group_select_branche = 0x7f11018e;

    public static final int lds_sd_err2 = 0x7f11018f;

    public static final int lds_sd_err3 = 0x7f110190;

    public static final int lds_sd_formatting = 0x7f110191;

    public static final int lds_sd_formatting_tips = 0x7f110192;

    public static final int lds_sd_reconnect_tips = 0x7f110193;

    public static final int lds_sdcard_radar_expand = 0x7f110194;

    public static final int lds_service_upgrade = 0x7f110195;

    public static final int lds_share = 0x7f110196;

    public static final int lds_share_fail = 0x7f110197;

    public static final int lds_stitch_auto_tips1 = 0x7f110198;

    public static final int lds_stitch_auto_tips2 = 0x7f110199;

    public static final int lds_stitch_dis = 0x7f11019a;

    public static final int lds_stitch_tips1 = 0x7f11019b;

    public static final int lds_stitch_tips2 = 0x7f11019c;

    public static final int lds_stop = 0x7f11019d;

    public static final int lds_stop_testing = 0x7f11019e;

    public static final int lds_test_result_confirm = 0x7f11019f;

    public static final int lds_test_result_connection_success = 0x7f1101a0;

    public static final int lds_test_result_live_view = 0x7f1101a1;

    /**
     * lds_test_step1 to lds_test_step3 are 0x7f1101a2 to 0x7f1101a4, and lds_test_step_title
     * follows at 0x7f1101a5. Here the step numbers happen to match value order, unlike the
     * lds_live_connect_step fields.
     */
    public static final int lds_test_step1 = 0x7f1101a2;

    public static final int lds_test_step2 = 0x7f1101a3;

    public static final int lds_test_step3 = 0x7f1101a4;

    public static final int lds_test_step_title = 0x7f1101a5;

    public static final int lds_time_ring = 0x7f1101a6;

    public static final int lds_timealbum_leave_tips = 0x7f1101a7;

    public static final int lds_timealbum_stop_tips = 0x7f1101a8;

    public static final int lds_turn_off_alarm = 0x7f1101a9;

    public static final int lds_turn_on = 0x7f1101aa;

    public static final int lds_update_now = 0x7f1101ab;

    public static final int lds_updateing = 0x7f1101ac;

    public static final int lds_webrtc_sd_card_max_limit = 0x7f1101ad;

    public static final int lds_wifi_strength_poor = 0x7f1101ae;

    public static final int lds_wifi_strength_tips_content = 0x7f1101af;

    public static final int lds_wifi_strength_tips_title_poor = 0x7f1101b0;

    public static final int lds_wifi_strength_tips_title_weak = 0x7f1101b1;

    public static final int lds_wifi_strength_weak = 0x7f1101b2;

    public static final int learn_more = 0x7f1101b3;

    /**
     * The garnorex_camera_permission_* fields sit between learn_more and light and take 0x7f1101b4
     * to 0x7f1101b7. Their values keep rising even though their names break alphabetical order
     * here.
     */
    public static final int garnorex_camera_permission_cancel = 0x7f1101b4;

    public static final int garnorex_camera_permission_content = 0x7f1101b5;

    public static final int garnorex_camera_permission_gosetting = 0x7f1101b6;

    public static final int garnorex_camera_permission_title = 0x7f1101b7;

    public static final int light = 0x7f1101b8;

    public static final int live = 0x7f1101b9;

    public static final int live_cloud_play_back_new = 0x7f1101ba;

    public static final int live_cloud_play_back_new_title = 0x7f1101bb;

    public static final int loading = 0x7f1101bc;

    /**
     * The location_*disclosure* entries take 0x7f1101bd to 0x7f1101c7. The title and
     * title_background fields are the last two of the group, not the first.
     */
    public static final int location_background_disclosure_content = 0x7f1101bd;

    public static final int location_background_disclosure_settings = 0x7f1101be;

    public static final int location_disclosure_agree = 0x7f1101bf;

    public static final int location_disclosure_content_environment = 0x7f1101c0;

    public static final int location_disclosure_content_general = 0x7f1101c1;

    public static final int location_disclosure_content_geo = 0x7f1101c2;

    public static final int location_disclosure_content_simple = 0x7f1101c3;

    public static final int location_disclosure_content_weather = 0x7f1101c4;

    public static final int location_disclosure_decline = 0x7f1101c5;

    public static final int location_disclosure_title = 0x7f1101c6;

    public static final int location_disclosure_title_background = 0x7f1101c7;

    public static final int location_permission_to_add_devices = 0x7f1101c8;

    /**
     * The lr_* fields are consecutive from 0x7f1101c9 to 0x7f1101df. They are ordered by name, so
     * the btn, capture, hint and tip names interleave rather than following any screen order.
     */
    public static final int lr_btn_apply = 0x7f1101c9;

    public static final int lr_btn_retake = 0x7f1101ca;

    public static final int lr_btn_start = 0x7f1101cb;

    public static final int lr_btn_try_again = 0x7f1101cc;

    public static final int lr_camera_permission_toast = 0x7f1101cd;

    public static final int lr_capture_fail = 0x7f1101ce;

    public static final int lr_capture_frame_fail = 0x7f1101cf;

    public static final int lr_capture_hint = 0x7f1101d0;

    public static final int lr_countdown_hint = 0x7f1101d1;

    public static final int lr_error_hint = 0x7f1101d2;

    public static final int lr_hint_duration = 0x7f1101d3;

    public static final int lr_history_applied = 0x7f1101d4;

    public static final int lr_history_title = 0x7f1101d5;

    public static final int lr_init_fail = 0x7f1101d6;

    public static final int lr_intro_apply = 0x7f1101d7;

    public static final int lr_intro_model = 0x7f1101d8;

    public static final int lr_intro_scan = 0x7f1101d9;

    public static final int lr_recognize_fail = 0x7f1101da;

    public static final int lr_scanning = 0x7f1101db;

    public static final int lr_shape_detected = 0x7f1101dc;

    public static final int lr_tip_frame = 0x7f1101dd;

    public static final int lr_tip_light = 0x7f1101de;

    public static final int lr_tip_move = 0x7f1101df;

    public static final int lsd_security_Ignore = 0x7f1101e0;

    public static final int lsd_security_more_detail = 0x7f1101e1;

    public static final int lsd_security_skip_once = 0x7f1101e2;

    /**
     * max_connecttion_err is 0x7f1101f8, a skip of 22 above lsd_security_skip_once at 0x7f1101e2.
     */
    public static final int max_connecttion_err = 0x7f1101f8;

    public static final int menu_skip = 0x7f1101f9;

    public static final int mic_enable_tips = 0x7f1101fa;

    public static final int mic_guide_desc1 = 0x7f1101fb;

    public static final int mic_guide_desc2 = 0x7f1101fc;

    public static final int mic_guide_desc_musicrhythm = 0x7f1101fd;

    public static final int mic_guide_subtitle = 0x7f1101fe;

    public static final int mic_guide_title = 0x7f1101ff;

    public static final int mic_permission = 0x7f110200;

    public static final int mic_permission_go_setting = 0x7f110201;

    public static final int mic_voice_recognition_desc_2 = 0x7f110202;

    public static final int more = 0x7f110203;

    public static final int more_help = 0x7f110204;

    public static final int motion_tracking = 0x7f110205;

    /**
     * multi_cam is 0x7f110229, far above motion_tracking at 0x7f110205, while the names stand next
     * to each other in the file.
     */
    public static final int multi_cam = 0x7f110229;

    public static final int multi_view = 0x7f11022a;

    public static final int multi_view_one_device_tips = 0x7f11022b;

    public static final int next_time = 0x7f11022c;

    public static final int no = 0x7f11022d;

    public static final int no_event = 0x7f11022e;

    public static final int no_events = 0x7f11022f;

    public static final int no_matching_items = 0x7f110230;

    public static final int no_more = 0x7f110231;

    public static final int no_subscribed = 0x7f110232;

    public static final int notifyTitle = 0x7f110233;

    public static final int ofThisApp = 0x7f110234;

    public static final int off_tutk_service = 0x7f110235;

    public static final int ok = 0x7f110236;

    public static final int page_next = 0x7f110237;

    public static final int page_skip = 0x7f110238;

    public static final int path = 0x7f11023a;

    /**
     * path_introduce_item1 to item3 are 0x7f11023b to 0x7f11023d, and path_introduce_ok follows at
     * 0x7f11023e.
     */
    public static final int path_introduce_item1 = 0x7f11023b;

    public static final int path_introduce_item2 = 0x7f11023c;

    public static final int path_introduce_item3 = 0x7f11023d;

    public static final int path_introduce_ok = 0x7f11023e;

    public static final int per_guide_go_setting = 0x7f110243;

    public static final int permission_ask_again = 0x7f110244;

    public static final int permission_title_setting = 0x7f110245;

    public static final int photo = 0x7f110246;

    public static final int photos = 0x7f110247;

    /**
     * play_fail is 0x7f11028d, and the player_* entries that follow run consecutively up to
     * player_videotape_sucess at 0x7f11029e.
     */
    public static final int play_fail = 0x7f11028d;

    /**
     * The number in each player_error name is not related to its value, and the names sort as
     * text. player_error_20009 is 0x7f110292, and player_error_41 (0x7f110296) comes after
     * player_error_20027 (0x7f110295). An error code therefore cannot be added to a base ID; each
     * code needs its own mapping to the matching field.
     */
    public static final int player_error_0 = 0x7f11028e;

    public static final int player_error_1 = 0x7f11028f;

    public static final int player_error_10 = 0x7f110290;

    public static final int player_error_14 = 0x7f110291;

    public static final int player_error_20009 = 0x7f110292;

    public static final int player_error_20010 = 0x7f110293;

    public static final int player_error_20016 = 0x7f110294;

    public static final int player_error_20027 = 0x7f110295;

    public static final int player_error_41 = 0x7f110296;

    public static final int player_error_48 = 0x7f110297;

    public static final int player_error_90 = 0x7f110298;

    public static final int player_record_error_stop = 0x7f110299;

    public static final int player_screenshot_fail = 0x7f11029a;

    public static final int player_screenshot_sucess = 0x7f11029b;

    public static final int player_videotape_error = 0x7f11029c;

    public static final int player_videotape_fail = 0x7f11029d;

    public static final int player_videotape_sucess = 0x7f11029e;

    public static final int quit_app = 0x7f1102a0;

    /**
     * The rationale_* fields run from 0x7f1102a1 to 0x7f1102b2. There is a skip between
     * rationale_album (0x7f1102a1) and rationale_blescan (0x7f1102a4).
     */
    public static final int rationale_album = 0x7f1102a1;

    public static final int rationale_blescan = 0x7f1102a4;

    public static final int rationale_camera = 0x7f1102a5;

    public static final int rationale_camera_qr = 0x7f1102a6;

    public static final int rationale_connect = 0x7f1102a7;

    public static final int rationale_enable_bluetooth = 0x7f1102a8;

    public static final int rationale_ipc_storage = 0x7f1102a9;

    public static final int rationale_location = 0x7f1102aa;

    public static final int rationale_location_ble = 0x7f1102ab;

    public static final int rationale_location_discover_dev = 0x7f1102ac;

    public static final int rationale_nearby_ble = 0x7f1102ad;

    public static final int rationale_photo = 0x7f1102ae;

    public static final int rationale_save_pic = 0x7f1102af;

    public static final int rationale_ssid = 0x7f1102b0;

    public static final int rationale_storage = 0x7f1102b1;

    public static final int rationale_take_photo = 0x7f1102b2;

    public static final int reboot = 0x7f1102b3;

    public static final int reboot_tips_content = 0x7f1102b4;

    public static final int reconfig = 0x7f1102b5;

    public static final int record = 0x7f1102b6;

    public static final int record_error_tip_content = 0x7f1102b7;

    public static final int record_online = 0x7f1102b8;

    public static final int record_too_long = 0x7f1102b9;

    public static final int recording_timestr = 0x7f1102ba;

    public static final int renewal_lock_turn_off = 0x7f1102bb;

    public static final int renewal_lock_turn_on = 0x7f1102bc;

    public static final int renewal_tips_content = 0x7f1102bd;

    public static final int renewal_tips_title = 0x7f1102be;

    public static final int request_fail = 0x7f1102bf;

    public static final int reset = 0x7f1102c0;

    public static final int root_warning = 0x7f1102c1;

    /**
     * The saf_permission_* fields are 0x7f1102c2 to 0x7f1102c9. The wrong_path message and title
     * are the last two of the group, with message first.
     */
    public static final int saf_permission_cancel = 0x7f1102c2;

    public static final int saf_permission_confirm = 0x7f1102c3;

    public static final int saf_permission_message = 0x7f1102c4;

    public static final int saf_permission_retry = 0x7f1102c5;

    public static final int saf_permission_select_folder_hint = 0x7f1102c6;

    public static final int saf_permission_title = 0x7f1102c7;

    public static final int saf_permission_wrong_path_message = 0x7f1102c8;

    public static final int saf_permission_wrong_path_title = 0x7f1102c9;

    public static final int save = 0x7f1102ca;

    public static final int save_img = 0x7f1102cb;

    public static final int save_screenshot_failed = 0x7f1102cc;

    public static final int save_screenshot_success = 0x7f1102cd;

    public static final int scan_bottom_txt = 0x7f1102ce;

    public static final int scan_cue_txt = 0x7f1102cf;

    public static final int scan_qr = 0x7f1102d0;

    public static final int sd = 0x7f1102d1;

    public static final int sd_card = 0x7f1102d2;

    public static final int sd_poor = 0x7f1102d3;

    public static final int sd_res = 0x7f1102d4;

    public static final int search_menu_title = 0x7f1102d5;

    public static final int security_camera_all_event = 0x7f1102d6;

    public static final int security_camera_expired = 0x7f1102d7;

    public static final int security_camera_incomplete = 0x7f1102d8;

    public static final int security_camera_live = 0x7f1102d9;

    public static final int security_camera_no_more_records = 0x7f1102da;

    public static final int select = 0x7f1102db;

    public static final int selected = 0x7f1102dc;

    /**
     * setting is 0x7f110343, a skip of 103 above selected at 0x7f1102dc. This is the largest
     * single step in the file.
     */
    public static final int setting = 0x7f110343;

    public static final int share_failed = 0x7f110344;

    public static final int short_conver = 0x7f110345;

    public static final int sign_in = 0x7f110346;

    public static final int signal_test = 0x7f110347;

    public static final int signal_test_content = 0x7f110348;

    public static final int signal_test_title = 0x7f110349;

    public static final int skip = 0x7f11034a;

    public static final int skip_this_version = 0x7f11034b;

    public static final int snap = 0x7f11034c;

    public static final int sound = 0x7f11034d;

    public static final int speak = 0x7f11034e;

    public static final int speak_error = 0x7f11034f;

    public static final int start_update = 0x7f110361;

    public static final int status_bar_notification_info_overflow = 0x7f110362;

    public static final int still_watch_tips = 0x7f110363;

    public static final int stop_talk_error = 0x7f110364;

    public static final int stop_talk_tip = 0x7f110365;

    public static final int storage = 0x7f110366;

    public static final int storage_guide_desc1 = 0x7f110367;

    public static final int storage_guide_subtitle = 0x7f110368;

    public static final int storage_permission = 0x7f110369;

    public static final int storage_permission_go_setting = 0x7f11036a;

    public static final int storage_permission_title = 0x7f11036b;

    public static final int submit = 0x7f11036c;

    public static final int suc = 0x7f11036d;

    public static final int system_error = 0x7f11036e;

    public static final int tag_this_video = 0x7f11036f;

    /**
     * time_am (0x7f110372) and time_pm (0x7f110373) are adjacent. A choice between them should
     * still name each field rather than add an hour-based offset to time_am.
     */
    public static final int time_am = 0x7f110372;

    public static final int time_pm = 0x7f110373;

    public static final int timeout = 0x7f110374;

    public static final int today = 0x7f110376;

    public static final int total_event = 0x7f110377;

    public static final int try_again = 0x7f110378;

    public static final int turn_on = 0x7f110379;

    public static final int turned_off = 0x7f11037a;

    public static final int turnon_tips_content = 0x7f11037b;

    public static final int turnon_tips_title = 0x7f11037c;

    public static final int update = 0x7f110384;

    public static final int update_img_tips = 0x7f110385;

    public static final int update_success = 0x7f110386;

    public static final int updating = 0x7f110387;

    public static final int upload_fail = 0x7f110388;

    public static final int video = 0x7f110389;

    public static final int video_connecting = 0x7f11038a;

    public static final int video_local = 0x7f11038b;

    public static final int video_offline = 0x7f11038c;

    public static final int video_online = 0x7f11038d;

    public static final int video_reconnect = 0x7f11038e;

    public static final int video_standby = 0x7f11038f;

    public static final int video_standby_no_permision = 0x7f110390;

    public static final int video_tap_to_live = 0x7f110391;

    public static final int videos = 0x7f110392;

    public static final int vol_res = 0x7f110393;

    public static final int what_was_in_the_video = 0x7f110394;

    public static final int widget_configuration_devices = 0x7f110395;

    public static final int widget_configuration_load_fail_tip = 0x7f110396;

    public static final int widget_configuration_no_device = 0x7f110397;

    public static final int widget_configuration_no_scene = 0x7f110398;

    /**
     * widget_daily_light_config_Actions has a capital A. Java treats
     * widget_daily_light_config_actions as a different, undeclared name.
     */
    public static final int widget_daily_light_config_Actions = 0x7f110399;

    public static final int widget_daily_light_config_target = 0x7f11039a;

    public static final int widget_daily_light_config_where = 0x7f11039b;

    public static final int widget_daily_light_description = 0x7f11039c;

    public static final int widget_daily_light_select_device = 0x7f11039d;

    public static final int widget_daily_light_select_room = 0x7f11039e;

    public static final int widget_device = 0x7f11039f;

    public static final int widget_device_description = 0x7f1103a0;

    public static final int widget_device_empty = 0x7f1103a1;

    public static final int widget_device_max_select_tip = 0x7f1103a2;

    public static final int widget_device_title = 0x7f1103a3;

    public static final int widget_empty_tip = 0x7f1103a4;

    public static final int widget_ipc_event = 0x7f1103a5;

    public static final int widget_ipc_event_empty = 0x7f1103a6;

    public static final int widget_ipc_seeAll = 0x7f1103a7;

    public static final int widget_light = 0x7f1103a8;

    public static final int widget_light_action_max_select_tip = 0x7f1103a9;

    public static final int widget_light_select_device_dialog_title = 0x7f1103aa;

    public static final int widget_light_select_room_dialog_title = 0x7f1103ab;

    public static final int widget_light_title = 0x7f1103ac;

    public static final int widget_offline = 0x7f1103ad;

    public static final int widget_scene = 0x7f1103ae;

    public static final int widget_scene_description = 0x7f1103af;

    public static final int widget_scene_max_select_tip = 0x7f1103b0;

    public static final int widget_scene_title = 0x7f1103b1;

    public static final int widget_security = 0x7f1103b2;

    /**
     * widget_security_Away (0x7f1103b3) and widget_security_Stay (0x7f1103b4) also keep capital
     * letters. They must be referenced exactly as declared.
     */
    public static final int widget_security_Away = 0x7f1103b3;

    public static final int widget_security_Stay = 0x7f1103b4;

    public static final int widget_security_description = 0x7f1103b5;

    public static final int widget_security_disarm = 0x7f1103b6;

    public static final int widget_security_title = 0x7f1103b7;

    public static final int widget_select_scenes = 0x7f1103b8;

    public static final int widget_sign_in_tip = 0x7f1103b9;

    public static final int widget_signin = 0x7f1103ba;

    public static final int widget_signin_tip = 0x7f1103bb;

    /**
     * widget_widget_ipc_event_description (0x7f1103bc) is a separate field from widget_ipc_event
     * (0x7f1103a5). The repeated word is part of the name as declared.
     */
    public static final int widget_widget_ipc_event_description = 0x7f1103bc;

    /**
     * The wifi_type_* fields take 0x7f1103bd to 0x7f1103c3 in name order, so great, medium, poor,
     * testing and very_poor do not follow signal strength. A strength level needs an explicit
     * mapping to its field.
     */
    public static final int wifi_type_great = 0x7f1103bd;

    public static final int wifi_type_great_tips = 0x7f1103be;

    public static final int wifi_type_medium = 0x7f1103bf;

    public static final int wifi_type_poor = 0x7f1103c0;

    public static final int wifi_type_poor_tips = 0x7f1103c1;

    public static final int wifi_type_testing = 0x7f1103c2;

    public static final int wifi_type_very_poor = 0x7f1103c3;

    public static final int would_you_like_to_share = 0x7f1103c4;

    /**
     * At 0x7f1103c5, this is the largest value in the class, and Fri at 0x7f110000 is the
     * smallest. A range test from Fri to yes would also accept numbers that no field here holds,
     * such as 0x7f110002. Whether an int belongs to this class can only be checked against the
     * fields themselves.
     */
    public static final int yes = 0x7f1103c5;
}
