/*
 * Maps each colour name to a fixed int identifier, so code can refer to a colour through a checked
 * Java name instead of a bare number. Every entry is a public static final int between 0x7F0C0000
 * and 0x7F0C00AC, and all of them share the 0x7F0C high half. The class holds no state and runs no
 * logic. Fields are listed in name order, but the numbers do not follow that order throughout.
 */
package com.server.auditor.ssh.client;

/**
 * Declared final and holding only static constants, so it cannot be subclassed and its fields are
 * read through the class name. Each field is a constant variable in the Java sense. It can serve
 * as a case label in a switch, and its value is copied into a calling class when that class is
 * compiled. Editing a number here therefore does not reach callers that were already compiled
 * until they are rebuilt as well.
 */
public final class R$color {
    /**
     * Entries numbered 0x7F0C009E and above are scattered among the names instead of following the
     * ascending run that the other entries form. This one is the first of them, 2131493022 in
     * decimal. Fifteen fields carry such numbers, up to 0x7F0C00AC on vpi__light_theme. A new or
     * renamed entry's number therefore cannot be found by counting its position in the list.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7F0C009E;
    public static final int abc_background_cache_hint_selector_material_light = 0x7F0C009F;
    /**
     * Lowest number in the table, 0x7F0C0000 or 2131492864. From here the entries outside the high
     * group climb by one per field in name order, so abc_search_url_text_normal takes 0x7F0C0001
     * and accent takes 0x7F0C0004.
     */
    public static final int abc_input_method_navigation_guard = 0x7F0C0000;
    public static final int abc_primary_text_disable_only_material_dark = 0x7F0C00A0;
    public static final int abc_primary_text_disable_only_material_light = 0x7F0C00A1;
    public static final int abc_primary_text_material_dark = 0x7F0C00A2;
    public static final int abc_primary_text_material_light = 0x7F0C00A3;
    /**
     * The plain abc_search_url_text entry is in the high group at 0x7F0C00A4. Its _normal,
     * _pressed and _selected neighbours hold the consecutive numbers 0x7F0C0001 to 0x7F0C0003, so
     * similar names here do not mean related numbers.
     */
    public static final int abc_search_url_text = 0x7F0C00A4;
    public static final int abc_search_url_text_normal = 0x7F0C0001;
    public static final int abc_search_url_text_pressed = 0x7F0C0002;
    public static final int abc_search_url_text_selected = 0x7F0C0003;
    public static final int abc_secondary_text_material_dark = 0x7F0C00A5;
    public static final int abc_secondary_text_material_light = 0x7F0C00A6;
    public static final int accent = 0x7F0C0004;
    public static final int accent_dark = 0x7F0C0005;
    public static final int accent_light = 0x7F0C0006;
    public static final int accent_material_dark = 0x7F0C0007;
    public static final int accent_material_light = 0x7F0C0008;
    public static final int accent_semi_transparent = 0x7F0C0009;
    public static final int additional_keyboard_background_color_dark = 0x7F0C000A;
    public static final int additional_keyboard_background_color_light = 0x7F0C000B;
    public static final int additional_keyboard_btn_initial_color = 0x7F0C000C;
    public static final int additional_keyboard_btn_pressed_color_dark = 0x7F0C000D;
    public static final int additional_keyboard_btn_pressed_color_light = 0x7F0C000E;
    public static final int additional_keyboard_btn_text_color_dark = 0x7F0C000F;
    public static final int additional_keyboard_btn_text_color_light = 0x7F0C0010;
    public static final int additional_panel_bg_color = 0x7F0C0011;
    /**
     * The nine alp_42447968_ entries take the consecutive numbers 0x7F0C0012 to 0x7F0C001A, with
     * each _dark field one below its _light partner, for example 0x7F0C0014 and 0x7F0C0015 for the
     * error pair. The prefix must be written exactly as it stands in any reference.
     */
    public static final int alp_42447968_aosp_background_material_dark = 0x7F0C0012;
    public static final int alp_42447968_aosp_background_material_light = 0x7F0C0013;
    public static final int alp_42447968_lock_pattern_view_error_dark = 0x7F0C0014;
    public static final int alp_42447968_lock_pattern_view_error_light = 0x7F0C0015;
    public static final int alp_42447968_lock_pattern_view_regular_dark = 0x7F0C0016;
    public static final int alp_42447968_lock_pattern_view_regular_light = 0x7F0C0017;
    public static final int alp_42447968_lock_pattern_view_success_dark = 0x7F0C0018;
    public static final int alp_42447968_lock_pattern_view_success_light = 0x7F0C0019;
    public static final int alp_42447968_view_group_progress_bar_background = 0x7F0C001A;
    public static final int background_custom_spinner = 0x7F0C001B;
    public static final int background_floating_material_dark = 0x7F0C001C;
    public static final int background_floating_material_light = 0x7F0C001D;
    public static final int background_gray_color = 0x7F0C001E;
    public static final int background_grid_icon = 0x7F0C001F;
    public static final int background_material_dark = 0x7F0C0020;
    public static final int background_material_light = 0x7F0C0021;
    public static final int background_selected_item = 0x7F0C0022;
    public static final int background_tab_pressed = 0x7F0C0023;
    public static final int blackout_color = 0x7F0C0024;
    public static final int bright_foreground_disabled_material_dark = 0x7F0C0025;
    public static final int bright_foreground_disabled_material_light = 0x7F0C0026;
    public static final int bright_foreground_inverse_material_dark = 0x7F0C0027;
    public static final int bright_foreground_inverse_material_light = 0x7F0C0028;
    public static final int bright_foreground_material_dark = 0x7F0C0029;
    public static final int bright_foreground_material_light = 0x7F0C002A;
    public static final int button_material_dark = 0x7F0C002B;
    public static final int button_material_light = 0x7F0C002C;
    public static final int cardview_dark_background = 0x7F0C002D;
    public static final int cardview_light_background = 0x7F0C002E;
    public static final int cardview_shadow_end_color = 0x7F0C002F;
    public static final int cardview_shadow_start_color = 0x7F0C0030;
    public static final int common_action_bar_splitter = 0x7F0C0031;
    public static final int common_signin_btn_dark_text_default = 0x7F0C0032;
    public static final int common_signin_btn_dark_text_disabled = 0x7F0C0033;
    public static final int common_signin_btn_dark_text_focused = 0x7F0C0034;
    public static final int common_signin_btn_dark_text_pressed = 0x7F0C0035;
    public static final int common_signin_btn_default_background = 0x7F0C0036;
    public static final int common_signin_btn_light_text_default = 0x7F0C0037;
    public static final int common_signin_btn_light_text_disabled = 0x7F0C0038;
    public static final int common_signin_btn_light_text_focused = 0x7F0C0039;
    public static final int common_signin_btn_light_text_pressed = 0x7F0C003A;
    /**
     * This pair jumps to 0x7F0C00A7 and 0x7F0C00A8, although the common_signin_btn_ entries around
     * it run from 0x7F0C0032 to 0x7F0C003A. Closeness of names says nothing about closeness of
     * numbers.
     */
    public static final int common_signin_btn_text_dark = 0x7F0C00A7;
    public static final int common_signin_btn_text_light = 0x7F0C00A8;
    public static final int default_circle_indicator_fill_color = 0x7F0C003B;
    public static final int default_circle_indicator_page_color = 0x7F0C003C;
    public static final int default_circle_indicator_stroke_color = 0x7F0C003D;
    public static final int default_line_indicator_selected_color = 0x7F0C003E;
    public static final int default_line_indicator_unselected_color = 0x7F0C003F;
    public static final int default_title_indicator_footer_color = 0x7F0C0040;
    public static final int default_title_indicator_selected_color = 0x7F0C0041;
    public static final int default_title_indicator_text_color = 0x7F0C0042;
    public static final int default_underline_indicator_selected_color = 0x7F0C0043;
    public static final int dim_foreground_disabled_material_dark = 0x7F0C0044;
    public static final int dim_foreground_disabled_material_light = 0x7F0C0045;
    public static final int dim_foreground_material_dark = 0x7F0C0046;
    public static final int dim_foreground_material_light = 0x7F0C0047;
    public static final int divider = 0x7F0C0048;
    public static final int error_color = 0x7F0C0049;
    public static final int fab_stroke_end_inner_color = 0x7F0C004A;
    public static final int fab_stroke_end_outer_color = 0x7F0C004B;
    public static final int fab_stroke_top_inner_color = 0x7F0C004C;
    public static final int fab_stroke_top_outer_color = 0x7F0C004D;
    public static final int flat_disabled_text = 0x7F0C004E;
    public static final int flat_normal_text = 0x7F0C004F;
    public static final int flat_pin_pressed = 0x7F0C0050;
    public static final int flat_pressed = 0x7F0C0051;
    public static final int gray_color = 0x7F0C0052;
    public static final int highlighted_text_material_dark = 0x7F0C0053;
    public static final int highlighted_text_material_light = 0x7F0C0054;
    public static final int hint_foreground_material_dark = 0x7F0C0055;
    public static final int hint_foreground_material_light = 0x7F0C0056;
    public static final int icon_color = 0x7F0C0057;
    public static final int icons = 0x7F0C0058;
    public static final int label_text_color = 0x7F0C0059;
    public static final int link_text_material_dark = 0x7F0C005A;
    public static final int link_text_material_light = 0x7F0C005B;
    public static final int material_blue_grey_800 = 0x7F0C005C;
    public static final int material_blue_grey_900 = 0x7F0C005D;
    public static final int material_blue_grey_950 = 0x7F0C005E;
    public static final int material_deep_teal_200 = 0x7F0C005F;
    public static final int material_deep_teal_500 = 0x7F0C0060;
    public static final int navigation_drawer_list_item_text_color = 0x7F0C0061;
    public static final int off_white = 0x7F0C0062;
    public static final int primary = 0x7F0C0063;
    public static final int primary_dark = 0x7F0C0064;
    public static final int primary_dark_material_dark = 0x7F0C0065;
    public static final int primary_dark_material_light = 0x7F0C0066;
    public static final int primary_light = 0x7F0C0067;
    public static final int primary_material_dark = 0x7F0C0068;
    public static final int primary_material_light = 0x7F0C0069;
    public static final int primary_text = 0x7F0C006A;
    public static final int primary_text_default_material_dark = 0x7F0C006B;
    public static final int primary_text_default_material_light = 0x7F0C006C;
    public static final int primary_text_disabled_material_dark = 0x7F0C006D;
    public static final int primary_text_disabled_material_light = 0x7F0C006E;
    /**
     * These pro_screen_color_ names must be referenced exactly as spelled here, because a Java
     * field reference has to match the identifier character for character. They hold the
     * consecutive numbers 0x7F0C006F to 0x7F0C0074.
     */
    public static final int pro_screen_color_backgorund_dialog = 0x7F0C006F;
    public static final int pro_screen_color_backgorund_dialog_screenshot = 0x7F0C0070;
    public static final int pro_screen_color_btn_purcahse_active = 0x7F0C0071;
    public static final int pro_screen_color_btn_purcahse_inactive = 0x7F0C0072;
    public static final int pro_screen_color_gray_font_desc = 0x7F0C0073;
    public static final int pro_screen_color_green_bg = 0x7F0C0074;
    public static final int refresh_progress_1 = 0x7F0C0075;
    public static final int refresh_progress_2 = 0x7F0C0076;
    public static final int refresh_progress_3 = 0x7F0C0077;
    public static final int ripple_material_dark = 0x7F0C0078;
    public static final int ripple_material_light = 0x7F0C0079;
    public static final int sa_darker_gray = 0x7F0C007A;
    public static final int sa_transparent_bg_gray = 0x7F0C007B;
    public static final int search_status_bar_color = 0x7F0C007C;
    public static final int secondary_text = 0x7F0C007D;
    public static final int secondary_text_default_material_dark = 0x7F0C007E;
    public static final int secondary_text_default_material_light = 0x7F0C007F;
    public static final int secondary_text_disabled_material_dark = 0x7F0C0080;
    public static final int secondary_text_disabled_material_light = 0x7F0C0081;
    public static final int selected_items = 0x7F0C0082;
    public static final int shadow_end_color = 0x7F0C0083;
    public static final int shadow_mid_color = 0x7F0C0084;
    public static final int shadow_start_color = 0x7F0C0085;
    public static final int snackbar_background_color = 0x7F0C0086;
    public static final int status_bar_action_mode = 0x7F0C0087;
    public static final int switch_thumb_disabled_material_dark = 0x7F0C0088;
    public static final int switch_thumb_disabled_material_light = 0x7F0C0089;
    /**
     * switch_thumb_material_dark and _light sit in the high group at 0x7F0C00A9 and 0x7F0C00AA.
     * The switch_thumb_disabled_ and switch_thumb_normal_ pairs around them keep to the ascending
     * run at 0x7F0C0088 through 0x7F0C008B.
     */
    public static final int switch_thumb_material_dark = 0x7F0C00A9;
    public static final int switch_thumb_material_light = 0x7F0C00AA;
    public static final int switch_thumb_normal_material_dark = 0x7F0C008A;
    public static final int switch_thumb_normal_material_light = 0x7F0C008B;
    public static final int tab_background_action_mode = 0x7F0C008C;
    public static final int teal = 0x7F0C008D;
    public static final int terminal_tabs_indicator_dark_style = 0x7F0C008E;
    public static final int terminal_tabs_indicator_light_style = 0x7F0C008F;
    public static final int terminal_tabs_selected_text_color_dark_style = 0x7F0C0090;
    public static final int terminal_tabs_selected_text_color_light_style = 0x7F0C0091;
    public static final int terminal_tabs_text_color_dark_style = 0x7F0C0092;
    public static final int terminal_tabs_text_color_light_style = 0x7F0C0093;
    public static final int transparent_black = 0x7F0C0094;
    public static final int vpi__background_holo_dark = 0x7F0C0095;
    public static final int vpi__background_holo_light = 0x7F0C0096;
    public static final int vpi__bright_foreground_disabled_holo_dark = 0x7F0C0097;
    public static final int vpi__bright_foreground_disabled_holo_light = 0x7F0C0098;
    public static final int vpi__bright_foreground_holo_dark = 0x7F0C0099;
    public static final int vpi__bright_foreground_holo_light = 0x7F0C009A;
    public static final int vpi__bright_foreground_inverse_holo_dark = 0x7F0C009B;
    public static final int vpi__bright_foreground_inverse_holo_light = 0x7F0C009C;
    /**
     * The last two high-group numbers, 0x7F0C00AB and 0x7F0C00AC, are the largest in the class.
     * Above the next line the run of ordinary numbers ends.
     */
    public static final int vpi__dark_theme = 0x7F0C00AB;
    public static final int vpi__light_theme = 0x7F0C00AC;
    /**
     * Highest number of the ascending run, 0x7F0C009D or 2131493021. Like its neighbours, the
     * value comes from the table's sequence rather than encoding the colour its name suggests.
     */
    public static final int white_color = 0x7F0C009D;

    /**
     * Empty public constructor. Every member is static, so an instance carries no fields of its
     * own and gives nothing that the class name alone does not.
     */
    public R$color() {
    }
}
