/*
 * Holds 92 named int constants, each a public static final field set from a literal, with no
 * methods and no mutable state. As compile-time constants they are inlined into the classes that
 * read them, so a changed value takes effect there only after those classes are recompiled. Names
 * appear in alphabetical order with strictly rising values, from 2131558401 to 2131559929. All of
 * them are above the highest value in DrawableResources (2131233444), so no int here equals one
 * there.
 */
package com.vk.auth.resources;

/**
 * Final and field-only like DrawableResources, so every reference is a static read of a constant.
 */
public final class LayoutResources {
    /**
     * The 28 abc_ constants run without a break from 2131558401 to 2131558428; for example,
     * abc_action_bar_up_container is abc_action_bar_title_item plus 1.
     */
    public static final int abc_action_bar_title_item = 2131558401;

    public static final int abc_action_bar_up_container = 2131558402;

    public static final int abc_action_menu_item_layout = 2131558403;

    public static final int abc_action_menu_layout = 2131558404;

    public static final int abc_action_mode_bar = 2131558405;

    public static final int abc_action_mode_close_item_material = 2131558406;

    public static final int abc_activity_chooser_view = 2131558407;

    public static final int abc_activity_chooser_view_list_item = 2131558408;

    public static final int abc_alert_dialog_button_bar_material = 2131558409;

    public static final int abc_alert_dialog_material = 2131558410;

    public static final int abc_alert_dialog_title_material = 2131558411;

    public static final int abc_cascading_menu_item_layout = 2131558412;

    public static final int abc_dialog_title_material = 2131558413;

    public static final int abc_expanded_menu_layout = 2131558414;

    public static final int abc_list_menu_item_checkbox = 2131558415;

    public static final int abc_list_menu_item_icon = 2131558416;

    public static final int abc_list_menu_item_layout = 2131558417;

    public static final int abc_list_menu_item_radio = 2131558418;

    public static final int abc_popup_menu_header_item_layout = 2131558419;

    public static final int abc_popup_menu_item_layout = 2131558420;

    public static final int abc_screen_content_include = 2131558421;

    public static final int abc_screen_simple = 2131558422;

    public static final int abc_screen_simple_overlay_action_mode = 2131558423;

    public static final int abc_screen_toolbar = 2131558424;

    public static final int abc_search_dropdown_item_icons_2line = 2131558425;

    public static final int abc_search_view = 2131558426;

    public static final int abc_select_dialog_material = 2131558427;

    public static final int abc_tooltip = 2131558428;

    /**
     * The 14 design_ constants are consecutive from 2131558767 to 2131558780. They start 339 above
     * abc_tooltip, so values cannot be counted across blocks.
     */
    public static final int design_bottom_navigation_item = 2131558767;

    public static final int design_bottom_sheet_dialog = 2131558768;

    public static final int design_layout_snackbar = 2131558769;

    public static final int design_layout_snackbar_include = 2131558770;

    public static final int design_layout_tab_icon = 2131558771;

    public static final int design_layout_tab_text = 2131558772;

    public static final int design_menu_item_action_area = 2131558773;

    public static final int design_navigation_item = 2131558774;

    public static final int design_navigation_item_header = 2131558775;

    public static final int design_navigation_item_separator = 2131558776;

    public static final int design_navigation_item_subheader = 2131558777;

    public static final int design_navigation_menu = 2131558778;

    public static final int design_navigation_menu_item = 2131558779;

    public static final int design_text_input_password_icon = 2131558780;

    /**
     * The mtrl_ pair sits at 2131559230 and 2131559231, after a jump of 450 from
     * design_text_input_password_icon.
     */
    public static final int mtrl_layout_snackbar = 2131559230;

    public static final int mtrl_layout_snackbar_include = 2131559231;

    /**
     * The 15 notification_ constants are fully contiguous, 2131559419 to 2131559433, unlike the
     * notification_ block in DrawableResources, which skips one value.
     */
    public static final int notification_action = 2131559419;

    public static final int notification_action_tombstone = 2131559420;

    public static final int notification_media_action = 2131559421;

    public static final int notification_media_cancel_action = 2131559422;

    public static final int notification_template_big_media = 2131559423;

    public static final int notification_template_big_media_custom = 2131559424;

    public static final int notification_template_big_media_narrow = 2131559425;

    public static final int notification_template_big_media_narrow_custom = 2131559426;

    public static final int notification_template_custom_big = 2131559427;

    public static final int notification_template_icon_group = 2131559428;

    public static final int notification_template_lines_media = 2131559429;

    public static final int notification_template_media = 2131559430;

    public static final int notification_template_media_custom = 2131559431;

    public static final int notification_template_part_chronometer = 2131559432;

    public static final int notification_template_part_time = 2131559433;

    /**
     * The three select_dialog_ constants are consecutive, 2131559671 to 2131559673.
     * support_simple_spinner_dropdown_item then stands alone at 2131559784, 111 higher.
     */
    public static final int select_dialog_item_material = 2131559671;

    public static final int select_dialog_multichoice_material = 2131559672;

    public static final int select_dialog_singlechoice_material = 2131559673;

    public static final int support_simple_spinner_dropdown_item = 2131559784;

    /**
     * The 27 vk_auth_ constants run without a break from 2131559894 to 2131559920, one value per
     * name, in name order.
     */
    public static final int vk_auth_check_fragment = 2131559894;

    public static final int vk_auth_check_url_fragment = 2131559895;

    public static final int vk_auth_choose_auth_method_fragment = 2131559896;

    public static final int vk_auth_choose_country_fragment = 2131559897;

    public static final int vk_auth_client_logo_layout = 2131559898;

    public static final int vk_auth_country_first_letter_item = 2131559899;

    public static final int vk_auth_country_phone_layout = 2131559900;

    public static final int vk_auth_country_with_code_item = 2131559901;

    public static final int vk_auth_enter_birthday_fragment = 2131559902;

    public static final int vk_auth_enter_login_password = 2131559903;

    public static final int vk_auth_enter_name_fragment = 2131559904;

    public static final int vk_auth_enter_password_fragment = 2131559905;

    public static final int vk_auth_enter_phone_fragment = 2131559906;

    public static final int vk_auth_exchange_login_fragment = 2131559907;

    public static final int vk_auth_exchange_user_item = 2131559908;

    public static final int vk_auth_exchange_user_layout = 2131559909;

    public static final int vk_auth_existing_profile_login_fragment = 2131559910;

    public static final int vk_auth_facebook_login_button = 2131559911;

    public static final int vk_auth_landing_password_edittext = 2131559912;

    public static final int vk_auth_loader_button_layout = 2131559913;

    public static final int vk_auth_logo = 2131559914;

    public static final int vk_auth_password_edittext = 2131559915;

    public static final int vk_auth_password_text_input_action_button = 2131559916;

    public static final int vk_auth_search_view = 2131559917;

    public static final int vk_auth_set_avatar_layout = 2131559918;

    public static final int vk_auth_terms = 2131559919;

    public static final int vk_auth_unavailable_account_fragment = 2131559920;

    /**
     * vk_vk_ui_view is 2131559928, 8 above vk_auth_unavailable_account_fragment, so the order
     * still rises across the gap.
     */
    public static final int vk_vk_ui_view = 2131559928;

    /**
     * The last field holds the highest value in the file, 2131559929, one above vk_vk_ui_view.
     */
    public static final int vk_webview_auth_dialog = 2131559929;
}
