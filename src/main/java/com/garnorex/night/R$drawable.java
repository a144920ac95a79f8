/*
 * Integer constants naming drawable resources, held in a final class with a private constructor so
 * they are only read as static fields.
 */
package com.garnorex.night;

public final class R$drawable {
    /**
     * Each selected variant ends in _s and sits directly after its base icon, one value higher,
     * for example 2131230869 and 2131230870.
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
    public static final int bg_lds_navigationbar_night = 2131230969;
    public static final int corner_dialog_bottom_bg = 2131231056;
    public static final int corner_dialog_white = 2131231058;
    public static final int corners_bg = 2131231060;
    public static final int launch_image_aidot = 2131231421;
    public static final int lds_player_shape_c8_white = 2131231432;
    public static final int tab_shadow = 2131231707;

    /**
     * Blocks instantiation; the values are compile-time constants inlined into the classes that
     * read them.
     */
    private R$drawable() {
    }
}
