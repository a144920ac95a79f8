/*
 * Holds integer identifiers for animation resources as static constants, so code can pass a name
 * such as ucrop_close wherever an int resource id is expected instead of a raw number. There is no
 * state and no call order: every member is a constant read directly through the class.
 */
package com.garnorex.serviceimpl.shake;

/**
 * The class is final, has a private constructor and holds only static members, so it is never
 * instantiated or subclassed and acts purely as a namespace for the ids.
 */
public final class R$anim {

	/**
	 * Each field is a static final int set from a literal, which makes it a compile-time constant.
	 * Java copies the value into every class that references it, so changing a number here does
	 * not reach code compiled against the old value until that code is recompiled.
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
	 * Values mostly rise by one from field to field, but not always: actionsheet_dialog_out is
	 * 2130771981 and this field is 2130771983, so 2130771982 appears nowhere here. Never derive
	 * one id from another by adding an offset.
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

	/**
	 * This is another jump, since fragment_fast_out_extra_slow_in is 2130772003 and this field is
	 * 2130772005. The sequence also skips from 2130772031 to 2130772038 at right_in_animation.
	 */
	public static final int ipc_slide_in_left = 2130772005;

	public static final int ipc_slide_in_right = 2130772006;

	public static final int ipc_slide_in_right_no_anim = 2130772007;

	public static final int ipc_slide_out_left = 2130772008;

	public static final int ipc_slide_out_right = 2130772009;

	public static final int left_in_animation = 2130772011;

	public static final int left_out_animation = 2130772012;

	public static final int mtrl_bottom_sheet_slide_in = 2130772015;

	public static final int mtrl_bottom_sheet_slide_out = 2130772016;

	public static final int mtrl_card_lowers_interpolator = 2130772017;

	public static final int picture_anim_album_dismiss = 2130772020;

	public static final int picture_anim_album_show = 2130772021;

	public static final int picture_anim_anticipate_interpolator = 2130772022;

	public static final int picture_anim_down_out = 2130772023;

	public static final int picture_anim_enter = 2130772024;

	public static final int picture_anim_exit = 2130772025;

	public static final int picture_anim_fade_in = 2130772026;

	public static final int picture_anim_fade_out = 2130772027;

	public static final int picture_anim_modal_in = 2130772028;

	public static final int picture_anim_modal_out = 2130772029;

	public static final int picture_anim_overshoot_interpolator = 2130772030;

	public static final int picture_anim_up_in = 2130772031;

	public static final int right_in_animation = 2130772038;

	public static final int right_out_animation = 2130772039;

	public static final int slide_in_bottom = 2130772041;

	public static final int slide_out_bottom = 2130772044;

	public static final int ucrop_anim_fade_in = 2130772047;

	public static final int ucrop_close = 2130772048;

	public static final int ucrop_item_animation_fall_down = 2130772049;

	public static final int ucrop_layout_animation_fall_down = 2130772050;

	public static final int ucrop_loader_circle_path = 2130772051;

	public static final int ucrop_loader_circle_scale = 2130772052;

	/**
	 * The constructor is private and empty so no instance can be created, and nothing inside the
	 * class calls it either.
	 */
	private R$anim() {}
}
