/*
 * Holds named int constants, one per animation entry, in a final class whose private constructor
 * keeps it from being instantiated, so it serves only as a namespace. Each value is a literal,
 * which makes every field a compile-time constant that javac copies into any class referencing it.
 * Changing a value here does not reach callers that are already compiled until they are rebuilt.
 */
package com.garnorex.widget;

public final class R$anim {
    /**
     * All values here share the upper sixteen bits 0x7f01 and differ only in the low sixteen bits.
     * Those low bits rise with each field, following the alphabetical order of the names.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int actionsheet_dialog_in = 0x7f01000c;
    public static final int actionsheet_dialog_out = 0x7f01000d;
    /**
     * The low part jumps from 0x000d to 0x000f here, and similar jumps follow, so the values are
     * not contiguous and no ID may be derived from another by adding an offset. For example,
     * abc_fade_in plus 0x0f gives this field, but abc_fade_in plus 0x0e matches no field in this
     * class.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000f;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010011;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010012;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010013;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010014;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010015;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010016;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010017;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010018;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010019;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001a;
    public static final int design_bottom_sheet_slide_in = 0x7f01001b;
    public static final int design_bottom_sheet_slide_out = 0x7f01001c;
    public static final int design_snackbar_in = 0x7f01001d;
    public static final int design_snackbar_out = 0x7f01001e;
    public static final int dialog_alpha_tohide = 0x7f01001f;
    public static final int dialog_alpha_toshow = 0x7f010020;
    public static final int dialog_slide_down = 0x7f010021;
    public static final int dialog_slide_up = 0x7f010022;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010023;
    public static final int in_toptobottom = 0x7f010024;
    public static final int ipc_slide_in_left = 0x7f010025;
    public static final int ipc_slide_in_right = 0x7f010026;
    public static final int ipc_slide_in_right_no_anim = 0x7f010027;
    public static final int ipc_slide_out_left = 0x7f010028;
    public static final int ipc_slide_out_right = 0x7f010029;
    public static final int left_in = 0x7f01002a;
    public static final int left_in_animation = 0x7f01002b;
    public static final int left_out_animation = 0x7f01002c;
    public static final int loading_layout_animation = 0x7f01002d;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01002f;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010030;
    public static final int mtrl_card_lowers_interpolator = 0x7f010031;
    public static final int out_bottomtotop = 0x7f010032;
    public static final int photo_animation = 0x7f010033;
    /**
     * Another jump: photo_animation at 0x7f010033 is followed by this field at 0x7f010040. Sorting
     * by value and sorting by name still agree, but a field's position in the list does not give
     * its value.
     */
    public static final int priview_breath_alpha = 0x7f010040;
    public static final int push_left_in = 0x7f010041;
    public static final int push_left_out = 0x7f010042;
    public static final int push_right_in = 0x7f010043;
    public static final int push_right_out = 0x7f010044;
    public static final int radar_point_animation_out = 0x7f010045;
    public static final int right_in_animation = 0x7f010046;
    public static final int right_out_animation = 0x7f010047;
    public static final int rotate_loading_icon_live = 0x7f010048;
    public static final int slide_in_bottom = 0x7f010049;
    public static final int slide_out_bottom = 0x7f01004c;

    /**
     * No instance can ever be created, so only the static fields are usable.
     */
    private R$anim() {
    }
}
