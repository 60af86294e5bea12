/*
 * Holds 183 named int constants, each a public static final field set from a literal, so the class
 * is a fixed lookup table with no methods and no state that changes. Because every field is a
 * constant variable, the Java compiler copies its value into each class that reads it, so editing
 * a number here does not reach already-compiled callers until they are rebuilt. Names are declared
 * in alphabetical order and the values strictly rise with them, from 2131230754 to 2131233444,
 * which keeps every value in the file distinct.
 */
package com.vk.auth.resources;

/**
 * Declared final, so it cannot be subclassed; with no instance fields, every use goes through the
 * static constants, and a constant can serve as a switch case label because it is a compile-time
 * constant.
 */
public final class DrawableResources {
    /**
     * The 84 abc_ constants form one unbroken run from 2131230754 to 2131230837, so inside this
     * block each value is the one above plus 1. For example,
     * abc_action_bar_item_background_material is 2131230755 and the next name,
     * abc_btn_borderless_material, is 2131230756.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230754;

    public static final int abc_action_bar_item_background_material = 2131230755;

    public static final int abc_btn_borderless_material = 2131230756;

    public static final int abc_btn_check_material = 2131230757;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230758;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230759;

    public static final int abc_btn_colored_material = 2131230760;

    public static final int abc_btn_default_mtrl_shape = 2131230761;

    public static final int abc_btn_radio_material = 2131230762;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230763;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230764;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230765;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230766;

    public static final int abc_cab_background_internal_bg = 2131230767;

    public static final int abc_cab_background_top_material = 2131230768;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230769;

    public static final int abc_control_background_material = 2131230770;

    public static final int abc_dialog_material_background = 2131230771;

    public static final int abc_edit_text_material = 2131230772;

    public static final int abc_ic_ab_back_material = 2131230773;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230774;

    public static final int abc_ic_clear_material = 2131230775;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230776;

    public static final int abc_ic_go_search_api_material = 2131230777;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230778;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230779;

    public static final int abc_ic_menu_overflow_material = 2131230780;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230781;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230782;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230783;

    public static final int abc_ic_search_api_material = 2131230784;

    public static final int abc_ic_star_black_16dp = 2131230785;

    public static final int abc_ic_star_black_36dp = 2131230786;

    public static final int abc_ic_star_black_48dp = 2131230787;

    public static final int abc_ic_star_half_black_16dp = 2131230788;

    public static final int abc_ic_star_half_black_36dp = 2131230789;

    public static final int abc_ic_star_half_black_48dp = 2131230790;

    public static final int abc_ic_voice_search_api_material = 2131230791;

    public static final int abc_item_background_holo_dark = 2131230792;

    public static final int abc_item_background_holo_light = 2131230793;

    public static final int abc_list_divider_material = 2131230794;

    public static final int abc_list_divider_mtrl_alpha = 2131230795;

    public static final int abc_list_focused_holo = 2131230796;

    public static final int abc_list_longpressed_holo = 2131230797;

    public static final int abc_list_pressed_holo_dark = 2131230798;

    public static final int abc_list_pressed_holo_light = 2131230799;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230800;

    public static final int abc_list_selector_background_transition_holo_light = 2131230801;

    public static final int abc_list_selector_disabled_holo_dark = 2131230802;

    public static final int abc_list_selector_disabled_holo_light = 2131230803;

    public static final int abc_list_selector_holo_dark = 2131230804;

    public static final int abc_list_selector_holo_light = 2131230805;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230806;

    public static final int abc_popup_background_mtrl_mult = 2131230807;

    public static final int abc_ratingbar_indicator_material = 2131230808;

    public static final int abc_ratingbar_material = 2131230809;

    public static final int abc_ratingbar_small_material = 2131230810;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230811;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230812;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230813;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230814;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230815;

    public static final int abc_seekbar_thumb_material = 2131230816;

    public static final int abc_seekbar_tick_mark_material = 2131230817;

    public static final int abc_seekbar_track_material = 2131230818;

    public static final int abc_spinner_mtrl_am_alpha = 2131230819;

    public static final int abc_spinner_textfield_background_material = 2131230820;

    public static final int abc_switch_thumb_material = 2131230821;

    public static final int abc_switch_track_mtrl_alpha = 2131230822;

    public static final int abc_tab_indicator_material = 2131230823;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230824;

    public static final int abc_text_cursor_material = 2131230825;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230826;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230827;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230828;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230829;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230830;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230831;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230832;

    public static final int abc_textfield_default_mtrl_alpha = 2131230833;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230834;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230835;

    public static final int abc_textfield_search_material = 2131230836;

    /**
     * abc_vector_test closes the unbroken abc_ run at 2131230837. The next value,
     * avd_hide_password at 2131230886, is 49 higher, so a value cannot be found by counting from a
     * neighbour across prefix blocks.
     */
    public static final int abc_vector_test = 2131230837;

    public static final int avd_hide_password = 2131230886;

    public static final int avd_show_password = 2131230887;

    /**
     * The 19 common_ constants step by exactly 1, from 2131231357 to 2131231375, which is 18 steps
     * for 19 names. The following design_ block starts at 2131231390, so the strictly ascending
     * order still holds across the gap.
     */
    public static final int common_full_open_on_phone = 2131231357;

    public static final int common_google_signin_btn_icon_dark = 2131231358;

    public static final int common_google_signin_btn_icon_dark_focused = 2131231359;

    public static final int common_google_signin_btn_icon_dark_normal = 2131231360;

    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231361;

    public static final int common_google_signin_btn_icon_disabled = 2131231362;

    public static final int common_google_signin_btn_icon_light = 2131231363;

    public static final int common_google_signin_btn_icon_light_focused = 2131231364;

    public static final int common_google_signin_btn_icon_light_normal = 2131231365;

    public static final int common_google_signin_btn_icon_light_normal_background = 2131231366;

    public static final int common_google_signin_btn_text_dark = 2131231367;

    public static final int common_google_signin_btn_text_dark_focused = 2131231368;

    public static final int common_google_signin_btn_text_dark_normal = 2131231369;

    public static final int common_google_signin_btn_text_dark_normal_background = 2131231370;

    public static final int common_google_signin_btn_text_disabled = 2131231371;

    public static final int common_google_signin_btn_text_light = 2131231372;

    public static final int common_google_signin_btn_text_light_focused = 2131231373;

    public static final int common_google_signin_btn_text_light_normal = 2131231374;

    public static final int common_google_signin_btn_text_light_normal_background = 2131231375;

    /**
     * The six design_ constants run from 2131231390 to 2131231395 with no skipped value.
     */
    public static final int design_bottom_navigation_item_background = 2131231390;

    public static final int design_fab_background = 2131231391;

    public static final int design_ic_visibility = 2131231392;

    public static final int design_ic_visibility_off = 2131231393;

    public static final int design_password_eye = 2131231394;

    public static final int design_snackbar_background = 2131231395;

    /**
     * The googleg_ pair at 2131231472 and 2131231473 is followed by ic_mtrl_ at 2131232231. That
     * is a jump of 758, even though the names are adjacent in alphabetical order.
     */
    public static final int googleg_disabled_color_18 = 2131231472;

    public static final int googleg_standard_color_18 = 2131231473;

    /**
     * The three ic_mtrl_ constants are consecutive, 2131232231 to 2131232233. The two mtrl_
     * constants that follow start at 2131232997, and they sort after ic_ because 'm' comes after
     * 'i'.
     */
    public static final int ic_mtrl_chip_checked_black = 2131232231;

    public static final int ic_mtrl_chip_checked_circle = 2131232232;

    public static final int ic_mtrl_chip_close_circle = 2131232233;

    public static final int mtrl_snackbar_background = 2131232997;

    public static final int mtrl_tabs_default_indicator = 2131232998;

    /**
     * navigation_empty_icon stands alone at 2131233051. It lies between
     * mtrl_tabs_default_indicator at 2131232998 and notification_action_background at 2131233062,
     * keeping the rising order.
     */
    public static final int navigation_empty_icon = 2131233051;

    /**
     * The 11 notification_ constants start here at 2131233062 and run consecutively through
     * notification_icon_background at 2131233069.
     */
    public static final int notification_action_background = 2131233062;

    public static final int notification_bg = 2131233063;

    public static final int notification_bg_low = 2131233064;

    public static final int notification_bg_low_normal = 2131233065;

    public static final int notification_bg_low_pressed = 2131233066;

    public static final int notification_bg_normal = 2131233067;

    public static final int notification_bg_normal_pressed = 2131233068;

    public static final int notification_icon_background = 2131233069;

    /**
     * Here the notification_ run breaks. notification_icon_background above is 2131233069 but this
     * one is 2131233071, skipping 2131233070. As a result the block spans 12 values, 2131233062 to
     * 2131233073, for 11 names.
     */
    public static final int notification_template_icon_bg = 2131233071;

    public static final int notification_template_icon_low_bg = 2131233072;

    public static final int notification_tile_bg = 2131233073;

    /**
     * notify_panel_notification_icon_bg sorts after every notification_ name because "notify"
     * beats "notifi" at the sixth letter ('y' after 'i'). Its value, 2131233074, is the tile_bg
     * value 2131233073 plus 1.
     */
    public static final int notify_panel_notification_icon_bg = 2131233074;

    /**
     * The tooltip_frame_ pair, 2131233358 and 2131233359, sits 284 above
     * notify_panel_notification_icon_bg and 31 below the first vk_auth_ constant.
     */
    public static final int tooltip_frame_dark = 2131233358;

    public static final int tooltip_frame_light = 2131233359;

    /**
     * The 29 vk_auth_ constants run without a break from 2131233390 to 2131233418. The two vk_bg_
     * constants continue directly at 2131233419 and 2131233420.
     */
    public static final int vk_auth_bg_circle_avatar_btn = 2131233390;

    public static final int vk_auth_bg_content_top_12 = 2131233391;

    public static final int vk_auth_bg_edittext = 2131233392;

    public static final int vk_auth_bg_edittext_bottom = 2131233393;

    public static final int vk_auth_bg_edittext_error = 2131233394;

    public static final int vk_auth_bg_edittext_focused = 2131233395;

    /**
     * vk_auth_bg_edittext_stated (2131233396) sorts between _focused and _top by letter order ('s'
     * before 't'), so its value lies between theirs.
     */
    public static final int vk_auth_bg_edittext_stated = 2131233396;

    public static final int vk_auth_bg_edittext_top = 2131233397;

    public static final int vk_auth_bg_exchange_delete_user = 2131233398;

    public static final int vk_auth_bg_exchange_notifications_oval = 2131233399;

    public static final int vk_auth_bg_exchange_notifications_rect = 2131233400;

    public static final int vk_auth_bg_exchange_primary_btn = 2131233401;

    public static final int vk_auth_bg_exchange_selected_user = 2131233402;

    public static final int vk_auth_bg_landing_edittext = 2131233403;

    public static final int vk_auth_bg_landing_edittext_bottom = 2131233404;

    public static final int vk_auth_bg_landing_edittext_top = 2131233405;

    public static final int vk_auth_bg_landing_login_btn = 2131233406;

    public static final int vk_auth_bg_landing_primary_btn = 2131233407;

    public static final int vk_auth_bg_landing_primary_commerce_btn = 2131233408;

    public static final int vk_auth_bg_landing_secondary_btn = 2131233409;

    public static final int vk_auth_bg_landing_signup_btn = 2131233410;

    public static final int vk_auth_bg_landing_tertiary_btn = 2131233411;

    public static final int vk_auth_bg_landing_tertiary_btn_small = 2131233412;

    public static final int vk_auth_bg_muted_btn = 2131233413;

    public static final int vk_auth_bg_primary_btn = 2131233414;

    public static final int vk_auth_bg_secondary_btn = 2131233415;

    public static final int vk_auth_bg_secondary_btn_medium = 2131233416;

    public static final int vk_auth_bg_selectable_btn = 2131233417;

    public static final int vk_auth_edittext_cursor = 2131233418;

    public static final int vk_bg_card_elevation2_left = 2131233419;

    public static final int vk_bg_card_elevation2_right = 2131233420;

    /**
     * From vk_calls_outline_96 through vk_ic_toolbar_spinner_arrow, the 17 constants hold the
     * consecutive values 2131233421 to 2131233437.
     */
    public static final int vk_calls_outline_96 = 2131233421;

    public static final int vk_highlight_unlimited = 2131233422;

    public static final int vk_ic_back_outline_28 = 2131233423;

    public static final int vk_ic_camera_outline_42 = 2131233424;

    public static final int vk_ic_cancel_16 = 2131233425;

    public static final int vk_ic_cancel_24 = 2131233426;

    public static final int vk_ic_chevron_16 = 2131233427;

    public static final int vk_ic_chevron_24 = 2131233428;

    public static final int vk_ic_done_16 = 2131233429;

    public static final int vk_ic_help_outline_24 = 2131233430;

    public static final int vk_ic_logo_80 = 2131233431;

    public static final int vk_ic_logo_facebook_20 = 2131233432;

    public static final int vk_ic_logo_facebook_24 = 2131233433;

    public static final int vk_ic_search_24 = 2131233434;

    public static final int vk_ic_search_outline_16 = 2131233435;

    public static final int vk_ic_settings_24 = 2131233436;

    public static final int vk_ic_toolbar_spinner_arrow = 2131233437;

    /**
     * After vk_ic_toolbar_spinner_arrow at 2131233437, the values jump by 6 to 2131233443, so this
     * block is not contiguous with the one above.
     */
    public static final int vk_placeholder_user_64 = 2131233443;

    /**
     * The last field holds the highest value in the file, 2131233444. That value is still below
     * the lowest constant in LayoutResources (2131558401), so the two classes share no value.
     */
    public static final int vk_ripple_circle_highlight = 2131233444;
}
