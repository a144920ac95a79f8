/*
 * Holds integer identifiers for animation resources, one public static final int per animation, in
 * a class that cannot be instantiated. Other code passes these numbers to Android resource-loading
 * calls to look up an animation. Each field is a compile-time constant, so the Java compiler
 * copies its value into every class that reads it, and a changed value reaches a caller only when
 * that caller is recompiled.
 */
package com.garnorex;

public final class R$anim {
    /**
     * Values rise in declaration order but with breaks, so code must not compute one identifier by
     * adding an offset to another.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int actionsheet_dialog_in = 2130771980;
    public static final int actionsheet_dialog_out = 2130771981;
    /**
     * A value is skipped here: actionsheet_dialog_out is 2130771981 and this one is 2130771983, so
     * no field in this class holds 2130771982.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771983;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771984;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771985;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771986;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771987;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771988;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771989;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771990;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771991;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771992;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771993;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771994;
    public static final int design_bottom_sheet_slide_in = 2130771995;
    public static final int design_bottom_sheet_slide_out = 2130771996;
    public static final int design_snackbar_in = 2130771997;
    public static final int design_snackbar_out = 2130771998;
    public static final int dialog_alpha_tohide = 2130771999;
    public static final int dialog_alpha_toshow = 2130772000;
    public static final int dialog_slide_down = 2130772001;
    public static final int dialog_slide_up = 2130772002;
    public static final int fragment_fast_out_extra_slow_in = 2130772003;
    public static final int in_toptobottom = 2130772004;
    public static final int ipc_slide_in_left = 2130772005;
    public static final int ipc_slide_in_right = 2130772006;
    public static final int ipc_slide_in_right_no_anim = 2130772007;
    public static final int ipc_slide_out_left = 2130772008;
    public static final int ipc_slide_out_right = 2130772009;
    /**
     * Another break: ipc_slide_out_right is 2130772009 and this one is 2130772011.
     */
    public static final int left_in_animation = 2130772011;
    public static final int left_out_animation = 2130772012;
    public static final int mtrl_bottom_sheet_slide_in = 2130772015;
    public static final int mtrl_bottom_sheet_slide_out = 2130772016;
    public static final int mtrl_card_lowers_interpolator = 2130772017;
    public static final int out_bottomtotop = 2130772018;
    public static final int photo_animation = 2130772019;
    /**
     * The widest gap in the class: photo_animation is 2130772019 and this one is 2130772032,
     * leaving twelve values with no field here.
     */
    public static final int priview_breath_alpha = 2130772032;
    public static final int push_left_in = 2130772033;
    public static final int push_left_out = 2130772034;
    public static final int push_right_in = 2130772035;
    public static final int push_right_out = 2130772036;
    public static final int radar_point_animation_out = 2130772037;
    public static final int right_in_animation = 2130772038;
    public static final int right_out_animation = 2130772039;
    public static final int rotate_loading_icon_live = 2130772040;
    public static final int slide_in_bottom = 2130772041;
    /**
     * slide_in_bottom is 2130772041, so 2130772042 and 2130772043 are skipped before this last
     * entry.
     */
    public static final int slide_out_bottom = 2130772044;

    /**
     * Together with final on the class, the private constructor leaves the class as a holder for
     * its static constants only.
     */
    private R$anim() {
    }
}
